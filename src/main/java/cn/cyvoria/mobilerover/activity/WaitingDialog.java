package cn.cyvoria.mobilerover.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import cn.cyvoria.mobilerover.R;

/**
 * An activity shown as a dialog. At most one instance is tracked in waitingDialog, and only that
 * one can be closed.
 */
public class WaitingDialog extends Activity {

	private static WaitingDialog waitingDialog;
	/** Set by open and cleared by close, so a dialog created after its close goes at once. */
	private static boolean waiting;

	public static final int WAITING_DIALOG_SHOW_PROGRESSBAR_TEXT = 0;
	public static final int WAITING_DIALOG_SHOW_TEXT_ONLY = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_waiting);
		// This finishes any earlier instance before this one takes its place, so only the newest
		// stays tracked. One whose close() came before this onCreate is closed right away.
		boolean wanted = waiting;
		close();
		waitingDialog = this;
		waiting = wanted;
		if (!wanted) {
			close();
		}
		Intent intent = getIntent();
		// A missing type defaults to 0, the progress bar with optional text.
		int dialogType = intent.getIntExtra("dialogType", WAITING_DIALOG_SHOW_PROGRESSBAR_TEXT);
		String description = intent.getStringExtra("description");

		if (WAITING_DIALOG_SHOW_TEXT_ONLY == dialogType) {

			TextView tv_show = (TextView) findViewById(R.id.text_show_message);

			View llProgress = findViewById(R.id.ll_upgrade_progressBar);

			llProgress.setVisibility(View.GONE);
			tv_show.setVisibility(View.VISIBLE);

			tv_show.setText(description);

			// The text-only variant is dismissed by tapping its content.
			findViewById(R.id.fl_content).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							close();
						}
					});
		} else if (dialogType == WAITING_DIALOG_SHOW_PROGRESSBAR_TEXT) {
			if (description != null) {
				TextView textView = (TextView) findViewById(R.id.upgradeDescription);
				textView.setText(description);
			}
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	public static synchronized void open(Activity context) {
		waiting = true;
		Intent intent = new Intent(context, WaitingDialog.class);
		context.startActivity(intent);
	}

	public static synchronized void open(Activity context, int dialogType,
			String description) {
		waiting = true;
		Intent intent = new Intent(context, WaitingDialog.class);
		intent.putExtra("dialogType", dialogType);
		intent.putExtra("description", description);
		context.startActivity(intent);
	}

	/**
	 * This finishes no dialog when none is tracked, so repeated calls are harmless.
	 */
	public static synchronized void close() {
		waiting = false;
		if (waitingDialog != null) {
			waitingDialog.finish();
			waitingDialog = null;
		}
	}
}
