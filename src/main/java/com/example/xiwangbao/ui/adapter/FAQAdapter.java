/*
 * Feeds an ExpandableListView from a list of Faq beans: each question is a group row numbered from
 * 1 with an arrow showing its state, and its answer is the single child row. Rows reuse
 * convertView when given and inflate a layout only when none is offered.
 */
package com.example.xiwangbao.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.xiwangbao.bean.Faq;
import com.example.xiwangbao.ui.activity.R;

import java.util.List;

/**
 * 常见问题：问题为组，解答为组下唯一的子项
 */
public class FAQAdapter extends BaseExpandableListAdapter {
	List<Faq> list;
	LayoutInflater vi;

	public FAQAdapter(List<Faq> _list, Context context) {
		list = _list;
		vi = LayoutInflater.from(context);
	}

	@Override
	public int getGroupCount() {
		return list.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// With exactly one child per group, childPosition is always 0 in the methods below.
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return list.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Unlike getGroup, which returns the whole Faq, this returns only the answer text.
		return list.get(groupPosition).getAnswer();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are the positions themselves, so they stay tied to items only while the list is not
		// reordered or changed.
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		View v = convertView;
		// Every field is refilled on each call, so a recycled row never keeps an earlier question
		// or arrow; the third question shows 3.
		if (v == null) {
			v = vi.inflate(R.layout.faq_group_item, parent, false);
		}
		((TextView) v.findViewById(R.id.faq_seq)).setText((groupPosition + 1) + ".");
		((TextView) v.findViewById(R.id.faq_title)).setText(list.get(groupPosition).getQuestion());
		((ImageView) v.findViewById(R.id.faq_arrow)).setImageResource(isExpanded ? R.drawable.arrow_expand : R.drawable.arrow_collapse);
		return v;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			v = vi.inflate(R.layout.faq_child_item, parent, false);
		}
		((TextView) v.findViewById(R.id.tv_faq_detail)).setText(list.get(groupPosition).getAnswer());
		return v;
	}

	// 解答可点击，FaqActivity 的子项点击才会收到
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
