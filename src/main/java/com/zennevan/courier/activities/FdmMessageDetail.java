/*
 * Shows one push message passed in the intent as the serializable extra "order_message", putting
 * its title and content into their text views. The time shown is the current time when the screen
 * opens, not a time carried by the message. Tapping the back label closes the screen.
 */
package com.zennevan.courier.activities;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.zennevan.courier.R;
import com.zennevan.courier.common.BaseActivity;
import com.zennevan.courier.pojo.push.JPushObj;
import com.zennevan.courier.util.DateUtill;

public class FdmMessageDetail extends BaseActivity{
    private TextView tv_top_back;
    private TextView tv_time;
    private TextView tv_title;
    private TextView tv_content;


    @Override
    protected void initUI(View view) {
        tv_top_back = (TextView)view.findViewById(R.id.tv_top_back);
        tv_time = (TextView)view.findViewById(R.id.tv_time);
        tv_content = (TextView)view.findViewById(R.id.tv_content);
        tv_title = (TextView)view.findViewById(R.id.tv_title);

        tv_top_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initData() {
        tv_top_back.setText("飞到门及时消息");
        Intent i = this.getIntent();
        JPushObj jpushobj = null;
        // Without this extra, the time, title and content views keep the text from the layout.
        if(i.getSerializableExtra("order_message")!=null){
            jpushobj = (JPushObj)i.getSerializableExtra("order_message");
        }


        if(jpushobj!=null){
            tv_time.setText(DateUtill.GetNowTime());
            // Concatenating with "" turns a null content or title into the text "null" instead of
            // throwing.
            tv_content.setText(""+jpushobj.getContent());
            tv_title.setText(""+jpushobj.getTitle());
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_message_detail;
    }

}
