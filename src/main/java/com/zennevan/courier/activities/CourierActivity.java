/*
 * Fetches the courier list from the server page by page and keeps it sorted by the first pinyin
 * letter of each courier's name, with a side bar that jumps the list to a letter. initUI wires up
 * the side bar, the back label and the XListView. initData reads order_branch_id from the intent,
 * builds the SortAdapter over sourceDateList and calls onRefresh. Each server reply reaches the
 * handler, which stops the list's indicators, merges the page into sourceDateList, assigns sort
 * letters, re-sorts the list and advances currentPage. initData sets the adapter on the list view
 * found in initUI, so it relies on initUI having run first.
 */
package com.zennevan.courier.activities;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zennevan.courier.R;
import com.zennevan.courier.adapter.SortAdapter;
import com.zennevan.courier.common.BaseActivity;
import com.zennevan.courier.common.Contast;
import com.zennevan.courier.common.HttpForServer;
import com.zennevan.courier.pojo.SortModel;
import com.zennevan.courier.util.CharacterParser;
import com.zennevan.courier.util.PinyinComparator;
import com.zennevan.courier.util.XListView.XListView;
import com.zennevan.courier.util.widget.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 快递员列表，按拼音首字母排序
 */
public class CourierActivity extends BaseActivity implements XListView.IXListViewListener{

	private TextView tv_left;
	
    private TextView tv_no_content;
    
	@SuppressWarnings("unused")
	private TextView tv_head_view;
	
	private XListView sortListView;
	private SideBar sideBar;
	private SortAdapter adapter;
	
    private String order_branch_id;

    /**
     * Single list shared with the adapter, which receives this same instance in initData; the
     * handler clears it, appends to it and re-sorts it in place.
     */
    private ArrayList<SortModel> sourceDateList = new ArrayList<SortModel>();

	private CharacterParser characterParser;
	private PinyinComparator pinyinComparator;

	/**
	 * 当前页码
	 */
	private int currentPage;
	/**
	 * 总页码
	 */
	private int total;
	private String branch_id;
	@Override
	protected void initUI(View view) {
		characterParser = CharacterParser.getInstance();

		pinyinComparator = new PinyinComparator();

		sideBar = (SideBar) view.findViewById(R.id.sidrbar);
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			public void onTouchingLetterChanged(String s) {
				//该字母首次出现的位置
				int position = adapter.getPositionForSection(s.charAt(0));
				// -1 means no position matched the touched letter, so the list stays where it is;
				// otherwise the header rows are added because XListView positions count them, e.g.
				// a first match at 3 with one header selects row 4.
				if(position != -1){
					sortListView.setSelection(position + sortListView.getHeaderViewsCount());
				}
			}
		});

		tv_left = (TextView) view.findViewById(R.id.tv_left);
		
		
		
		//返回
		tv_left.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				finish();
			}
		});
		
		tv_no_content = (TextView) view.findViewById(R.id.tv_no_content);
	
		sortListView = (XListView) view.findViewById(R.id.country_lvcountry);
		sortListView.initUI("");
		// Pulling up to load more is switched off here and not switched back on in this class.
		sortListView.setPullLoadEnable(false);
		sortListView.setXListViewListener(this);
	}

	@Override
	public void onRefresh() {
		// Page 1 makes the handler clear the old list before adding the reply.
		currentPage=1;
		HttpForServer.getInstance().getCourierist(this,currentPage, handler);
		
	}

	@Override
	public void onLoadMore() {
		// Asks for currentPage, which the handler has already advanced, only while it does not
		// exceed total, the page count taken from the last reply.
		if(currentPage<=total)
		HttpForServer.getInstance().getCourierist(this,currentPage, handler);
	}

	@Override
	protected void initData() {
		Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            // A missing or empty extra becomes ""; if the intent has no extras at all,
            // order_branch_id stays null when it is handed to the adapter.
            order_branch_id = TextUtils.isEmpty(bundle.getString("order_branch_id"))?"":bundle.getString("order_branch_id");
        }
        adapter = new SortAdapter(this, sourceDateList,order_branch_id);
        sortListView.setAdapter(adapter);
        onRefresh();

	}
	
	@Override
	protected int getLayout() {
		return R.layout.courier_activity;
	}
	
	/**
	 * 为列表项填充排序用的首字母
	 */
	private List<SortModel> filledData(ArrayList<SortModel> sourceDateList){
		// For each model, the sort letter is the upper-cased first character of the pinyin of the
		// courier name, e.g. "zhang" gives "Z", while anything outside A-Z, such as a digit, gives
		// "#"; the same list is returned, changed in place.
		for(SortModel sortModel : sourceDateList){
			String pinyin = characterParser.getSelling(sortModel.getCourier_name());
			String sortString = pinyin.substring(0, 1).toUpperCase();
			if(sortString.matches("[A-Z]")){
				sortModel.setSortLetters(sortString.toUpperCase());
			}else{
				sortModel.setSortLetters("#");
			}
		}
		return sourceDateList;
	}

	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			// Both indicators are stopped for every message, whatever its type, so a failed
			// request also ends the loading state.
			sortListView.stopRefresh();
			sortListView.stopLoadMore();

			switch (msg.what) {

			case Contast.FDM_GETCOURIERLIST_SUCCESS:
				
				List<SortModel> infos = (List<SortModel>) msg.obj;
				// arg2 carries the total page count that onLoadMore checks against.
				total = msg.arg2;
				if(infos != null && infos.size() > 0){
					//第一次初始化
                    if (currentPage==1) {
                        tv_no_content.setVisibility(View.GONE);
                        sourceDateList.clear();
                    }

                    // The whole accumulated list is re-lettered and re-sorted after each page, so
                    // couriers from later pages fall into place among earlier ones.
                    sourceDateList.addAll(infos);
                    filledData(sourceDateList);

                    // 根据a-z进行排序源数据
                    Collections.sort(sourceDateList, pinyinComparator);
                    adapter.notifyDataSetChanged();
				}else{      //已最后一页
                    // An empty reply for page 1 empties the list and shows tv_no_content; an empty
                    // later page leaves the list as it is.
                    if (currentPage==1) {
                        sourceDateList.clear();
                        adapter.notifyDataSetChanged();
                        tv_no_content.setVisibility(View.VISIBLE);
                    }

				}

				// Advanced on every success message, empty pages included, so currentPage names
				// the next page to ask for.
				currentPage++;
				break;
			default:
				break;
			}
		};
	};
	
	

}
