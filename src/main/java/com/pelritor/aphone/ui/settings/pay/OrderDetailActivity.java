/*
 * Shows an order created by MemberBuyActivity and pays it through the AliPay SDK. onBaseCreate
 * reads the OrderData from the "order" extra and fills in name, price and order number. When a
 * logged-in user taps buy, the blocking pay call runs on a background thread and posts its result
 * string to mHandler. mHandler shows the parsed outcome and then runs a background login.
 */
package com.pelritor.aphone.ui.settings.pay;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.Result;
import com.alipay.android.app.sdk.AliPay;
import com.pelritor.aphone.common.api.BackgroundLogin;
import com.pelritor.aphone.common.api.cms.bean.OrderData;
import com.pelritor.aphone.common.utils.UserDataConfig;
import com.pelritor.aphone.ui.base.CustomActionBarActivity;
import com.pelritor.aphone.ui.settings.user.login.LoginActivity;
import com.ralnozo.aphone.R;

public class OrderDetailActivity extends CustomActionBarActivity{


    private TextView goodsName;

    private TextView goodsPrice;

    private TextView orderNo;

    private OrderData data;

    @Override
    public void onBaseCreate(Bundle savedInstanceState) {
        // The extra must be present, since every field filled below dereferences data.
        data = (OrderData)getIntent().getSerializableExtra("order");
        setTitle("订单详情");
        // The layout is set before any findViewById lookup so the views exist.
        setContentViewId(R.layout.activity_order_detail);
        goodsName = (TextView)findViewById(R.id.tv_goods);
        goodsName.setText(data.body);
        goodsPrice = (TextView)findViewById(R.id.tv_goods_price);
        goodsPrice.setText(data.total_fee);
        orderNo = (TextView)findViewById(R.id.tv_order_num);
        orderNo.setText(data.out_trade_no);
        findViewById(R.id.buy).setOnClickListener(buyListener);
    }

    private View.OnClickListener buyListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            if(!UserDataConfig.isLogin())
            {
                // Without a login the user is sent to LoginActivity and no payment starts.
                startActivity(new Intent(OrderDetailActivity.this,LoginActivity.class));
            }else{
                new Thread(){
                    @Override
                    public void run() {
                        try {
                            AliPay aliPay = new AliPay(OrderDetailActivity.this, mHandler);
                            // info is the order string taken from the order-creation response and
                            // is passed on unchanged. If pay throws, nothing is posted and the
                            // screen stays as it is.
                            String result = aliPay.pay(data.info);
                            Message msg = new Message();
                            msg.what = 0;
                            msg.obj = result;
                            mHandler.sendMessage(msg);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }.start();
            }
        }
    };

    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            // 对结果进行解析
            Result result = new Result((String) msg.obj);
            // handleMessage does not check msg.what, so any message reaching it is treated as a
            // result string.
            Toast.makeText(getApplicationContext(), result.getResult(),
                    Toast.LENGTH_SHORT).show();
            // Called with null as its second argument after every result, whatever the payment
            // outcome.
            BackgroundLogin.login(OrderDetailActivity.this,null);

        }
    };
}
