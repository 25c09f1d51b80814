/*
 * A menu screen that opens one of four rankings. The two plain ranking rows start RankActivity
 * with rank_type "room" or "user". The two gift rows start RankRoomGiftActivity or
 * RankUserGiftActivity with no extras. init finds the rows and the back button and sends all their
 * clicks to onClick on this activity.
 */
package com.valrorio.baitu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrorio.baitu.R;

public class RankListActivity extends BaseActivity {


    private TextView title_txt;
    private LinearLayout back_linear;

    private View zhubo_rank_view, zhubo_gift_rank_view, fuhao_rank_view, fuhao_gift_rank_view;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_all_rank);

        init();
    }

    /**
     * 初始化界面
     */
    private void init() {

        title_txt = (TextView) findViewById(R.id.title);
        back_linear = (LinearLayout) findViewById(R.id.leftButton);
        back_linear.setOnClickListener(this);

        // The title is a literal string here, not read from a string resource.
        title_txt.setText("排行榜");

        zhubo_rank_view = findViewById(R.id.zhubo_rank_linear);
        zhubo_gift_rank_view = findViewById(R.id.zhubo_gift_rank_linear);
        fuhao_rank_view = findViewById(R.id.fuhao_rank_linear);
        fuhao_gift_rank_view = findViewById(R.id.fuhao_gift_rank_linear);



        zhubo_rank_view.setOnClickListener(this);
        zhubo_gift_rank_view.setOnClickListener(this);
        fuhao_rank_view.setOnClickListener(this);
        fuhao_gift_rank_view.setOnClickListener(this);
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // The braces give each case its own scope, so every case can declare its own variable
            // named intent.
            case R.id.zhubo_rank_linear: {
                Intent intent = new Intent(RankListActivity.this, RankActivity.class);
                // RankActivity reads this extra to choose its title and server action; "room" and
                // "user" are the two values its URL builder matches.
                intent.putExtra("rank_type", "room");
                startActivity(intent);
            } break;

            case R.id.fuhao_rank_linear: {
                Intent intent = new Intent(RankListActivity.this, RankActivity.class);
                intent.putExtra("rank_type", "user");
                startActivity(intent);
            } break;

            case R.id.zhubo_gift_rank_linear: {
                // The gift screens get no extras; each builds its own URL from the user id, openid
                // and selected week.
                Intent intent = new Intent(RankListActivity.this, RankRoomGiftActivity.class);
                startActivity(intent);
            } break;

            case R.id.fuhao_gift_rank_linear: {
                Intent intent = new Intent(RankListActivity.this, RankUserGiftActivity.class);
                startActivity(intent);
            } break;

            case R.id.leftButton:
                // Closes this menu and returns to the previous screen.
                finish();
                break;
        }
    }

}
