/*
 * Shows the result screen after a play. It reads STAR_COUNT from the launching intent, defaulting
 * to 0, picks a message image and lights one star image per star. Replay, list or back each set
 * their own result code and finish the activity.
 */
package com.callevex.piano.delight.play.popup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.callevex.piano.delight.R;
import com.callevex.piano.delight.util.GlobalUtil;

public class PlayEndPopup extends Activity implements View.OnClickListener {
    ImageView msgImageView;
    ImageView star1ImageView;
    ImageView star2ImageView;
    ImageView star3ImageView;
    Button replayBtn;
    Button listBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.play_end_pop);

        Intent intent = getIntent();
        int starCount = intent.getIntExtra("STAR_COUNT", 0);

        msgImageView  = (ImageView) findViewById(R.id.msgImageView);
        star1ImageView = (ImageView) findViewById(R.id.star1ImageView);
        star2ImageView = (ImageView) findViewById(R.id.star2ImageView);
        star3ImageView = (ImageView) findViewById(R.id.star3ImageView);
        replayBtn = (Button) findViewById(R.id.replayBtn);
        replayBtn.setOnClickListener(this);
        listBtn = (Button) findViewById(R.id.listBtn);
        listBtn.setOnClickListener(this);

        viewEndMsg(starCount);
    }

    private void viewEndMsg(int starCount) {
        // The drawable name is popup_message_0 followed by starCount + 1, so 0 stars gives
        // popup_message_01 and 3 stars gives popup_message_04. getIdentifier returns 0 when no
        // drawable has that name.
        msgImageView.setBackgroundResource(getResources().getIdentifier("popup_message_0"+ (String.valueOf(starCount+1)) , "drawable", getPackageName()));
        // The star checks are cumulative: a count of 2 lights the first two stars and leaves the
        // third unchanged.
        if(starCount > 0) {
            star1ImageView.setBackgroundResource(R.drawable.ic_star_success_on);
        }
        if(starCount > 1) {
            star2ImageView.setBackgroundResource(R.drawable.ic_star_success_on);
        }
        if(starCount > 2) {
            star3ImageView.setBackgroundResource(R.drawable.ic_star_success_on);
        }
    }


    /**
     * Sets a result code only for the two registered buttons; every click then finishes the
     * activity.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.replayBtn:
                setResult(GlobalUtil.RESULT_REPLAY);
                break;
            case R.id.listBtn:
                setResult(GlobalUtil.RESULT_LIST);
                break;
        }
        finish();
    }

    /**
     * Back also finishes the activity but reports RESULT_BACK, so the caller can tell it apart
     * from the two buttons.
     */
    @Override
    public void onBackPressed() {
        setResult(GlobalUtil.RESULT_BACK);
        finish();
    }
}
