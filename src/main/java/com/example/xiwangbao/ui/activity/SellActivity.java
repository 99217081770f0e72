/*
 * Shows what a customer can redeem. On create it requests MY_BANK for Constants.CUST_NO and fills
 * the total and income from the first result entry. Each entry's bank name and available amount
 * are listed through MySimpleAdapter, which receives this activity as its IOperate callback along
 * with the tag. When a row's button is used, btnOperate stores that row's map in AppSingleton and
 * opens SellApplyActivity.
 */
package com.example.xiwangbao.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.example.xiwangbao.Iinterface.IOperate;
import com.example.xiwangbao.annotation.ViewInject;
import com.example.xiwangbao.bean.MyBank;
import com.example.xiwangbao.consts.AppSingleton;
import com.example.xiwangbao.consts.Constants;
import com.example.xiwangbao.consts.InterfaceAddress;
import com.example.xiwangbao.net.LoadThread;
import com.example.xiwangbao.tools.JsonDataToBeanTool;
import com.example.xiwangbao.tools.Tools;
import com.example.xiwangbao.ui.adapter.MySimpleAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * 类 名 称：SellActivity.java
 * <p>
 * 类 注 释：赎回开放页面
 * <p>
 */
public class SellActivity extends BaseActivity implements IOperate {

    // 赎回列表
    @ViewInject(id = R.id.ListView_sell)
    ListView sellListView;
    // 总金额
    @ViewInject(id = R.id.tv_sell_totalVol)
    TextView totalTextView;
    // 总收益
    @ViewInject(id = R.id.tv_sell_totalIncome)
    TextView incomeTextView;
    // 适配器标识
    public static String tag = "SellActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This screen hides the right title-bar button.
        setRightButtonVisibility(false);

        toRequestServer();
    }

    /**
     * 请求服务器，获得返回数据
     */
    private void toRequestServer() {
        Bundle bundle = new Bundle();
        bundle.putString("custNo", Constants.CUST_NO);

        new LoadThread(this, InterfaceAddress.MY_BANK, bundle) {

            @Override
            protected void refreshUI(String... result) {

                // 解析可赎回金额结果
                try {
                    // Parsing and the reads of element 0 sit inside the try, so a missing field or
                    // an empty result list ends in the catch with the network-info toast.
                    MyBank base = JsonDataToBeanTool.getJsonDataToBean(result[0],
                            MyBank.class);

                    if (base.getCode().equals(Constants.RESULT_SUCCESS)) {

                        totalTextView
                                .setText(base.getResult()
                                        .get(0).getTotalVol());
                        incomeTextView
                                .setText(base.getResult()
                                        .get(0)
                                        .getTotalIncome());

                        // beanToListmap turns the result beans into maps, and from and to pair up
                        // by position: "bankName" goes to tv_sell_item_bank and "availableVol" to
                        // tv_sell_item_advisable_money.
                        List<HashMap<String, Object>> debitMapList = JsonDataToBeanTool
                                .beanToListmap(base.getResult(), MyBank.class);
                        // 将数据与ListView绑定显示
                        int[] to = {R.id.tv_sell_item_bank,
                                R.id.tv_sell_item_advisable_money};
                        String[] from = {"bankName", "availableVol"};
                        MySimpleAdapter la = new MySimpleAdapter(
                                SellActivity.this, debitMapList,
                                R.layout.sell_item, from, to,
                                SellActivity.this, tag);
                        sellListView.setAdapter(la);
                    } else {
                        Tools.initToast(SellActivity.this,
                                base.getMessage());
                    }
                } catch (Exception e) {
                    Tools.initToast(SellActivity.this, getString(R.string.is_networkinfo));
                    e.printStackTrace();
                }
            }
        };

    }

    @Override
    public void btnOperate(Map<String, Object> map, String btnTag) {

        Intent intent = new Intent(this, SellApplyActivity.class);
        // The tapped row's map is stored in the singleton before the next screen starts; btnTag is
        // not read.
        AppSingleton.getInstance(this).setMap(map);
        startActivity(intent);
    }

}
