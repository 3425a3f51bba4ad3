/*
 * Shows a list of question-and-answer rows in a RecyclerView, each row inflated from item_faq and
 * bound from one FaqsModel. The answer area is hidden on bind and toggled by tapping the question,
 * with the arrow icon swapped to match. Whether a row is open lives only in its views, not in the
 * data. addData replaces the list contents in place and redraws every row.
 */
package app.java.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.java.model.FaqsModel;
import app.java.vpn.R;

import java.util.ArrayList;

public class FaqAdapter extends RecyclerView.Adapter<FaqAdapter.ViewHolder> {

    private Context context;
    /**
     * Held by reference from the constructor; addData changes this same list rather than replacing
     * it.
     */
    ArrayList<FaqsModel> faqs;

    public FaqAdapter(Context context, ArrayList<FaqsModel> faqs) {
        this.context = context;
        this.faqs = faqs;
    }

    /**
     * Copies the new items into the held list, so the list passed here is not kept;
     * notifyDataSetChanged then rebinds every row.
     */
    public void addData(ArrayList<FaqsModel> faqs) {
        this.faqs.clear();
        this.faqs.addAll(faqs);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return faqs.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Field initializers run after the super constructor call, so itemView is already set when
         * these lookups happen.
         */
        RelativeLayout questionLayout = itemView.findViewById(R.id.rlQuestion);
        LinearLayout answerView = itemView.findViewById(R.id.llAnsView);
        TextView questionText = itemView.findViewById(R.id.tvQuestion);
        TextView answerText = itemView.findViewById(R.id.tvAns);
        ImageView arrowIcon = itemView.findViewById(R.id.arrow_icon);

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        FaqsModel faqs = this.faqs.get(position);
        holder.questionText.setText(faqs.getQuestion());
        holder.answerText.setText(faqs.getAnswer());
        // A recycled row starts collapsed.
        holder.answerView.setVisibility(View.GONE);
        holder.arrowIcon.setImageResource(R.drawable.ic_expand);

        holder.questionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping an open row hides the answer and shows the expand icon; tapping a closed
                // one shows it with the collapse icon.
                if (holder.answerView.getVisibility() == View.VISIBLE) {
                    holder.answerView.setVisibility(View.GONE);
                    holder.arrowIcon.setImageResource(R.drawable.ic_expand);
                } else {
                    holder.answerView.setVisibility(View.VISIBLE);
                    holder.arrowIcon.setImageResource(R.drawable.ic_collapse);
                }
            }
        });
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_faq, parent, false);
        return new ViewHolder(view);
    }
}
