/*
 * Feeds a ListView one row per CommentBean: name, score after a label, content and time. The first
 * time a row is built, the layout is inflated and its four TextViews are stored in a ViewHolder
 * set as the view's tag. When a row is recycled, the holder is read back and only the texts are
 * reset.
 */
package com.braviro.radida.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.braviro.radida.bean.CommentBean;
import com.braviro.radida.radidahz.R;

import java.util.List;

/**
 * 患者评价列表：评价人、评分、内容、时间
 */
public class AdapterCommentList extends BaseAdapter {

	/**
	 * The caller's list is stored by reference, so later changes show up once the caller calls
	 * notifyDataSetChanged.
	 */
	private List<CommentBean> list;
	private LayoutInflater inflater;

	public AdapterCommentList(List<CommentBean> list, Context context) {
		this.list = list;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is used as the id, so ids shift whenever items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// The row is inflated against the parent without attaching it, so the ListView's
			// layout params apply and the ListView adds the row itself.
			convertView = inflater.inflate(R.layout.item_comment_list, parent, false);
			holder = new ViewHolder();
			holder.nameTv = (TextView) convertView.findViewById(R.id.comment_name);
			holder.scoreTv = (TextView) convertView.findViewById(R.id.comment_score);
			holder.contentTv = (TextView) convertView.findViewById(R.id.comment_content);
			holder.timeTv = (TextView) convertView.findViewById(R.id.comment_time);
			convertView.setTag(holder);
		} else {
			// A recycled row always carries the holder set when it was first inflated, because
			// every inflate path sets the tag.
			holder = (ViewHolder) convertView.getTag();
		}
		CommentBean comment = list.get(position);
		holder.nameTv.setText(comment.getCommentName());
		holder.scoreTv.setText("评分：" + comment.getCommentScore());
		holder.contentTv.setText(comment.getCommentContent());
		holder.timeTv.setText(comment.getCommentTime());
		return convertView;
	}

	/**
	 * Filled once per inflated row and then reused for whichever position that row shows next.
	 */
	class ViewHolder {
		private TextView nameTv;
		private TextView scoreTv;
		private TextView contentTv;
		private TextView timeTv;
	}

}
