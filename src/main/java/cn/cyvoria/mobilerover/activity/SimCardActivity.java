/*
 * Shows the SIM card screen, whose one button opens the introduction screen with the SIM card
 * action, the IoT card URL and the SIM card introduction text, while the base class handles
 * slide-to-finish on the sliding layout.
 */
package cn.cyvoria.mobilerover.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import cn.cyvoria.mobilerover.MRIntents;
import cn.cyvoria.mobilerover.R;
import cn.cyvoria.mobilerover.http.NetWorkRequest;

public class SimCardActivity extends BaseActivity implements View.OnClickListener{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    // The layout and title go to the base onCreate, so the button lookup must come after this
	    // call.
	    super.onCreate(savedInstanceState, R.layout.activity_simcard, R.string.text_sim_card);
		Button enterbtn = (Button) this.findViewById(R.id.btn_enter_now);
        enterbtn.setOnClickListener(this);

		startSlideFinish(findViewById(R.id.rl_simcard_slidingview));
	}

	@Override
	public void onClick(View v) {
		IntroduceActivity.startIntroduceActivity(SimCardActivity.this, MRIntents.ACTION_INTRODUCTION_SIMCARD,
				NetWorkRequest.getIoTCardUrl(), getString(R.string.text_simcard_introduce));
	}
}
