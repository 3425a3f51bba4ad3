/*
 * Sets up a two-player tic-tac-toe board and, on leaving, returns to a connect screen. onCreate
 * binds each of the nine buttons to play with its index, and restart clears the shared board,
 * player, moves and gameOver state. play records a mark, asks hasLine whether that mark completed
 * one of LINES, and then ends the game or passes the turn.
 */
package app.java.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.java.vpn.R;
import app.utils.UserDefaults;

/**
 * Two players take turns on one device, X first. Three marks in a row, column or diagonal win; a
 * full board without a line is a draw. Once the game ends, cells ignore taps until restart.
 */
public class TicTacToeActivity extends AppCompatActivity {

    /**
     * Index i in board, cells and LINES means the button CELL_IDS[i], so LINES' rows 0-2, 3-5 and
     * 6-8 depend on this order.
     */
    private static final int[] CELL_IDS = {
            R.id.cell0, R.id.cell1, R.id.cell2, R.id.cell3, R.id.cell4,
            R.id.cell5, R.id.cell6, R.id.cell7, R.id.cell8
    };
    /**
     * Three rows, three columns and the two diagonals.
     */
    private static final int[][] LINES = {
            {0, 1, 2}, {3, 4, 5}, {6, 7, 8}, {0, 3, 6}, {1, 4, 7}, {2, 5, 8}, {0, 4, 8}, {2, 4, 6}
    };

    private final Button[] cells = new Button[9];
    /**
     * A null entry is an empty cell, which is how play refuses a second tap on a taken cell.
     */
    private final String[] board = new String[9];
    private TextView tvTurn;
    private String player;
    private int moves;
    private boolean gameOver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tic_tac_toe);

        tvTurn = findViewById(R.id.tvTurn);
        for (int i = 0; i < 9; i++) {
            // The lambda needs an effectively final copy of the loop counter.
            final int index = i;
            cells[i] = findViewById(CELL_IDS[i]);
            cells[i].setOnClickListener(v -> play(index));
        }
        findViewById(R.id.btnRestart).setOnClickListener(v -> restart());
        // Sets X as the first player and shows the turn text before any tap.
        restart();
    }

    private void restart() {
        for (int i = 0; i < 9; i++) {
            board[i] = null;
            cells[i].setText("");
        }
        player = "X";
        moves = 0;
        gameOver = false;
        tvTurn.setText(getString(R.string.ttt_turn, player));
    }

    private void play(int index) {
        if (gameOver || board[index] != null) return;
        board[index] = player;
        cells[index].setText(player);
        moves++;

        // Only the mover's mark can have just made a line, and the win is checked before the draw,
        // so X completing a line on move 9 wins rather than draws.
        if (hasLine(player)) {
            gameOver = true;
            tvTurn.setText(getString(R.string.ttt_wins, player));
        } else if (moves == 9) {
            gameOver = true;
            tvTurn.setText(R.string.ttt_draw);
        } else {
            player = player.equals("X") ? "O" : "X";
            tvTurn.setText(getString(R.string.ttt_turn, player));
        }
    }

    private boolean hasLine(String mark) {
        for (int[] line : LINES) {
            if (mark.equals(board[line[0]]) && mark.equals(board[line[1]]) && mark.equals(board[line[2]])) {
                return true;
            }
        }
        return false;
    }

    /**
     * Tier value 3 opens the premium connect screen, otherwise the free one. This screen is then
     * finished.
     */
    private void goToMainPage() {
        UserDefaults defaults = new UserDefaults(getApplicationContext());
        Intent intent;
        if (defaults.getIsFreeOrTrialOrPremium() == 3) {
            intent = new Intent(this, PremiumConnectActivity.class);
        } else {
            intent = new Intent(this, FreeConnectActivity.class);
        }
        startActivity(intent);
        finish();
    }

    public void goBack(View view) {
        goToMainPage();
    }

    @Override
    public void onBackPressed() {
        goToMainPage();
        super.onBackPressed();
    }
}
