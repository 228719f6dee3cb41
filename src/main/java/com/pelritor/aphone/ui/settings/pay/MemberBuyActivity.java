/*
 * Lists three fixed membership plans and turns a tapped plan into a server-side order. initData
 * fills list, and MyAdapter renders it below a header view. onItemClick hands the plan's product
 * id to buyListener on a throwaway view's tag. buyListener asks for login if needed; otherwise it
 * shows a progress dialog and creates the order on a background thread. Handler h then, on the
 * thread that built the activity, either opens OrderDetailActivity with the parsed OrderData or
 * shows a failure toast, and in both cases dismisses the dialog.
 */
package com.pelritor.aphone.ui.settings.pay;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelritor.aphone.common.api.cms.bean.OrderData;
import com.pelritor.aphone.common.utils.DialogUtil;
import com.pelritor.aphone.common.utils.HttpUtils;
import com.pelritor.aphone.common.utils.UserDataConfig;
import com.pelritor.aphone.ui.base.CustomActionBarActivity;
import com.pelritor.aphone.ui.settings.user.login.LoginActivity;
import com.ralnozo.aphone.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MemberBuyActivity extends CustomActionBarActivity implements AdapterView.OnItemClickListener{
    /**
     * Filled once by initData before initView sets the adapter, which reads it by position.
     */
    private List<MemberBuyItem> list;

    private ListView listView;

    private View.OnClickListener buyListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            // When the user is not logged in, only a dialog is shown, offering to open
            // LoginActivity or dismiss; no request is sent.
            if(!UserDataConfig.isLogin())
            {
                new AlertDialog.Builder(MemberBuyActivity.this).setTitle("请先登录")
                        .setPositiveButton("立即登录", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startActivity(new Intent(MemberBuyActivity.this, LoginActivity.class));
                            }
                        }).setNegativeButton("以后再说", null).show();
            }else{
                DialogUtil.showRequestDialog(MemberBuyActivity.this, "");
                // The network call runs off the UI thread, and results come back only through h,
                // because views and dialogs must be touched on the thread that owns them.
                new Thread(){
                    @Override
                    public void run() {
                        try {
                            // Sends device type 3, the logged-in member id and the product id
                            // taken from the view's tag, e.g. 1003 for the 3-month plan.
                            String str = HttpUtils.httpGet(MemberBuyActivity.this,
                                    "https://api.store.example/passport/mobiorder/create/alipay?"
                                    + String.format("deviceType=%s&memberId=%s&productId=%s", "3",
                                    UserDataConfig.getUser().getMemberId(), "" + view.getTag()), null);
                            // Any failure from here on lands in the catch and is reported as
                            // message 1. That includes the request, bad JSON, or a missing "data"
                            // object or field.
                            JSONObject json = new JSONObject(str).getJSONObject("data");
                            OrderData d = new OrderData();
                            d.body = json.getString("body");
                            d.info = json.getString("info");
                            d.total_fee = json.getString("total_fee");
                            d.out_trade_no = json.getString("out_trade_no");
                            h.sendMessage(h.obtainMessage(0, d));
                        } catch (Exception e) {
                            e.printStackTrace();
                            h.sendEmptyMessage(1);
                        }
                    }
                }.start();
            }
        }
    };

    // what 0: order created (obj is the OrderData), otherwise creation failed
    private Handler h = new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 0)
            {
                Intent it = new Intent(MemberBuyActivity.this, OrderDetailActivity.class);
                // OrderData travels as a Serializable extra, so it must stay serializable for
                // OrderDetailActivity to read it back under "order".
                it.putExtra("order", (Serializable) msg.obj);
                startActivity(it);
            }else{
                Toast.makeText(getApplicationContext(), "生成订单失败", Toast.LENGTH_LONG).show();
            }
            // Runs for both outcomes, closing the dialog opened in buyListener.
            DialogUtil.dismissRequestDialog();
        }
    };

    @Override
    public void onBaseCreate(Bundle savedInstanceState) {
        setContentViewId(R.layout.activity_member_buy);
        setTitle(R.string.member_buy_font);
        initData();
        initView();
    }

    private void initData()
    {
        list = new ArrayList<MemberBuyItem>();
        MemberBuyItem item = new MemberBuyItem();
        item.iconResId = R.drawable.member_buy_mon_12;
        // tag is the product id sent to the server; price and duration are only display text.
        item.tag = "1004";
        item.duration = "1个月";
        item.price = "￥118";
        item.description = "立即购买";
        list.add(item);
        MemberBuyItem item1 = new MemberBuyItem();
        item1.iconResId = R.drawable.member_buy_mon_6;
        item1.tag = "1003";
        item1.duration = "3个月";
        item1.price = "￥388";
        item1.description = "立即购买";
        list.add(item1);
        MemberBuyItem item2 = new MemberBuyItem();
        item2.iconResId = R.drawable.member_buy_mon_3;
        item2.tag = "1002";
        item2.duration = "12个月";
        item2.price = "￥998";
        item2.description = "立即购买";
        list.add(item2);
    }

    private void initView()
    {
        listView  = (ListView)findViewById(R.id.member_buy_list);
        // The header goes in before setAdapter, which older platform versions require, and it
        // shifts every plan down by one position.
        addListHeader();
        listView.setAdapter(new MyAdapter());
        listView.setOnItemClickListener(this);
    }

    private void addListHeader()
    {
        View headerView = LayoutInflater.from(this).inflate(R.layout.member_buy_header,null);
        listView.addHeaderView(headerView, null, true);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getItemAtPosition accounts for the header, so position 1 maps to list index 0 and
        // position 0 yields the header's null data.
        MemberBuyItem itemAtPosition = (MemberBuyItem)listView.getItemAtPosition(position);
        // the header has no item; a row's own tag holds its ViewHolder, so the product id goes on a plain view
        if(itemAtPosition != null)
        {
            View v = new View(this);
            v.setTag(itemAtPosition.tag);
            buyListener.onClick(v);
        }
    }


    /**
     * Plain holder for one plan row: tag is the product id, and iconResId is a drawable set as the
     * row icon's background.
     */
    public class MemberBuyItem{
        public int iconResId;
        public String tag;
        public String price;
        public String duration;
        public String description;
    }

    public class MyAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            // Guards against list not being built yet, reporting zero rows.
            return list != null ? list.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // Receives positions already adjusted for the header, so it indexes list directly.
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Position doubles as id since the list is fixed.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // A new row is inflated and its child views are cached in a ViewHolder stored as the
            // row's tag. A recycled row reuses that holder, so every field below is reset for the
            // current item.
            if(convertView == null)
            {
                convertView = LayoutInflater.from(MemberBuyActivity.this).inflate(R.layout.member_buy_item,parent,false);
                viewHolder = new ViewHolder();
                viewHolder.iconView = convertView.findViewById(R.id.member_buy_icon);
                viewHolder.priceTextView = (TextView)convertView.findViewById(R.id.member_buy_price);
                viewHolder.durationTextView = (TextView)convertView.findViewById(R.id.member_buy_duration);
                viewHolder.descriptionTextView = (TextView)convertView.findViewById(R.id.member_buy_description);
                convertView.setTag(viewHolder);
            }else{
                viewHolder = (ViewHolder)convertView.getTag();
            }

            MemberBuyItem item = list.get(position);

            // The icon is applied as a background rather than an image source.
            viewHolder.iconView.setBackgroundResource(item.iconResId);
            viewHolder.priceTextView.setText(item.price);
            viewHolder.durationTextView.setText(item.duration);
            viewHolder.descriptionTextView.setText(item.description);

            return convertView;
        }


        class ViewHolder{
            View iconView;
            TextView priceTextView;
            TextView durationTextView;
            TextView descriptionTextView;
        }
    }


}
