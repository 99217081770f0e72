/*
 * Loads the FAQ list from the server once on creation and shows it in an expandable list through
 * FAQAdapter. The adapter and the child-click listener are attached only after a success reply, so
 * until then, and after any failure, the list stays empty.
 */
package com.example.xiwangbao.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import com.example.xiwangbao.consts.Constants;
import com.example.xiwangbao.annotation.ViewInject;
import com.example.xiwangbao.bean.Faq;
import com.example.xiwangbao.consts.InterfaceAddress;
import com.example.xiwangbao.net.LoadThread;
import com.example.xiwangbao.tools.JsonDataToBeanTool;
import com.example.xiwangbao.ui.adapter.FAQAdapter;

import java.util.List;

public class FaqActivity extends BaseActivity implements
        ExpandableListView.OnChildClickListener {

    @ViewInject(id = R.id.ExpandableListView_faq)
    ExpandableListView generalQuestionsView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRightButtonDrawable(R.drawable.right_main_btn);
        toRequestServer();
    }

    private void toRequestServer() {
        new LoadThread(this, InterfaceAddress.FAQ) {

            @Override
            protected void refreshUI(String... result) {
                try {
                    Faq faqBean = JsonDataToBeanTool
                            .getJsonDataToBean(result[0], Faq.class);
                    // Comparing from the constant side tolerates a null code. Any other code
                    // leaves the list with no adapter, and parse errors are only printed.
                    if (Constants.RESULT_SUCCESS.equals(faqBean.getCode())) {
                        List<Faq> f = faqBean.getResult();
                        FAQAdapter faqAdapter = new FAQAdapter(f, FaqActivity.this);
                        generalQuestionsView.setAdapter(faqAdapter);
                        generalQuestionsView
                                .setOnChildClickListener(FaqActivity.this);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    @Override
    public void rightButtonTo() {
        goHomeUI(this);
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // expandGroup returns false when the group is already expanded, and a child can only be
        // clicked inside an open group, so clicking a child collapses its group. Returning false
        // leaves the click unconsumed.
        if (!generalQuestionsView.expandGroup(groupPosition)) {
            generalQuestionsView.collapseGroup(groupPosition);
        }
        return false;
    }
}
