/*
 * Lists resource papers for one unit under a set of teacher filters, with a row of scope choices
 * and paged pull-to-refresh loading. loadData builds queryParam from the filter JSON and the unit
 * id, then loads the scope options first. When those arrive they are merged into filter and drawn
 * into scopeLayout, and page 1 of papers is requested. Choosing a scope rebuilds queryParam and
 * reloads page 1; a refresh reloads page 1; loading more requests the next page while paging says
 * more exist. An OK result from either screen opened from a row closes this screen with OK.
 */
package com.talverio.view;

import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.jingchen.pulltorefresh.PullToRefreshLayout;
import com.jingchen.pulltorefresh.pullableview.PullableListView;
import com.pep.evaluation.R;
import com.talverio.adapter.PaperListAdapter;
import com.talverio.bean.BeanPaging;
import com.talverio.bean.BeanResourcePaperItem;
import com.talverio.bean.JsonTeacherFilter;
import com.talverio.bean.JsonTeacherResourcePaperList;
import com.talverio.bean.JsonTeacherScope;
import com.talverio.bean.ResponseBean;
import com.talverio.net.ApiRequests;
import com.talverio.net.HttpCallback;
import com.talverio.net.RequestParams;
import com.talverio.util.AppUtils;
import com.talverio.util.JsonUtil;
import com.talverio.util.PaperFormatUtils;
import com.talverio.util.TeacherFilterViews;

import java.util.ArrayList;
import java.util.List;

public class TeacherResourcePaperActivity extends BaseActivity {
	
	private LinearLayout scopeLayout;
	private PullableListView listView;
	private PullToRefreshLayout refreshLayout;
	private PaperListAdapter adapter;
	
	/**
	 * Paging info from the latest accepted response. While it is null, a load-more request ends at
	 * once without fetching.
	 */
	private BeanPaging paging;
	/**
	 * The filter JSON with the unit applied. Every paper request, including refresh and load-more,
	 * reuses it, so a scope choice changes all later pages.
	 */
	private String queryParam;
	private int unitId;
	/**
	 * Parsed from KEY_STR_DATA, then changed in place by the scope merge and by scope selection.
	 */
	private JsonTeacherFilter filter;
	private String filterData;
	private String scopeData;
	/**
	 * The list the adapter shows; loadPapers replaces it on page 1 and appends to it on later
	 * pages.
	 */
	private List<BeanResourcePaperItem> items;
	
	@Override
	protected boolean handleScreenMessage(Message msg) {
		return false;
	}

	@Override
	protected void initLayout() {
		setContentView(R.layout.activity_teacher_resource_paper);
	}

	@Override
	protected boolean shouldSkipStatusBar() {
		AppUtils.setStatusBarColor(this, R.color.title_bg_color);
		return true;
	}

	@Override
	protected void initData() {
		scopeLayout = (LinearLayout) findViewById(R.id.teacher_resource_scorp_layout);
		listView = (PullableListView) findViewById(R.id.teacher_resource_listview);
		refreshLayout = (PullToRefreshLayout) findViewById(R.id.teacher_resource_refresh_view);
	}

	@Override
	protected void initListener() {
		refreshLayout.setOnRefreshListener(new PaperRefreshListener());
		listView.setOnItemClickListener(itemClickListener);
	}

	@Override
	protected void loadData() {
		String title = "";
		Intent intent = getIntent();
		if (intent != null) {
			title = intent.getStringExtra("KEY_TITLE_STR");
			unitId = intent.getIntExtra("KEY_UNIT_ID", -1);
			filter = JsonTeacherFilter.parse(intent.getStringExtra("KEY_STR_DATA"));
			filterData = intent.getStringExtra("KEY_FILTER_DATA");
			scopeData = intent.getStringExtra("KEY_SCOPE_DATA");
			// Nothing loads unless the filter parses and a unit id was passed; otherwise
			// queryParam stays null.
			if (filter != null && unitId != -1) {
				queryParam = PaperFormatUtils.toFilterJsonWithUnit(filter, unitId);
				if (!TextUtils.isEmpty(queryParam)) {
					// The chain started here ends in loadPapers, which writes into items and calls
					// adapter; both are created below, after this request is issued.
					loadScope(queryParam);
				}	
			}
		}
		titleMainText.setText(title);
		titleLeftText.setVisibility(View.VISIBLE);
		
		items = new ArrayList<BeanResourcePaperItem>();
		adapter = new PaperListAdapter(TeacherResourcePaperActivity.this, items, adapterListener);
		listView.setAdapter(adapter);
		
	}

	@Override
	protected void onSuccess(int what, ResponseBean response) {
	}

	@Override
	protected void onError(int what, ResponseBean response) {
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		switch (requestCode) {
		// Code 1 comes from the publish screen opened by publishPaper and code 2 from the row
		// click. An OK from either returns OK to this screen's caller and finishes.
		case 1:
			if (resultCode == RESULT_OK) {
				finishWithResult();
			}
			break;
        case 2:
			if (resultCode == RESULT_OK) {
				finishWithResult();
			}
			break;
		default:
			super.onActivityResult(requestCode, resultCode, intent);
			break;
		}
	}
	
	private void publishPaper(int position) {
		// A position outside the list gives null from getItemOrNull, so nothing opens.
		BeanResourcePaperItem item = AppUtils.getItemOrNull(items, position);
		if (item != null) {
			TeacherPublishActivity.startWithPaperId(this,
					1, item.getId(), 
					item.getName(), item.getSource_id(), 1);
		}
	}
	
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			BeanResourcePaperItem item = AppUtils.getItemOrNull(items, position);
			if (item != null) {
				// The raw filter and scope extras from the intent are forwarded, not the filter as
				// merged on this screen.
				TeacherSeniorPaperActivity.startWithPaper(
						TeacherResourcePaperActivity.this, 
						2, 
						filterData, scopeData,
						item.getId(), 
						item.getSource_id(), 
						item.getName());
			}
        }
    };
	
	private void finishWithResult() {
		setResult(RESULT_OK, getIntent());
		finish();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_text:
			onBackPressed();
			break;
		default:
			break;
		}
	}
	
	private class PaperRefreshListener implements PullToRefreshLayout.OnRefreshListener {
		@Override
		public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
			// Existing rows are cleared at once so the list is empty before the reload, then page
			// 1 is requested with the current queryParam.
			pullToRefreshLayout.refreshFinish(0);
			if (adapter != null && items != null && !items.isEmpty()) {
				items.clear();
				adapter.notifyDataSetChanged();
			}
			loadPapers(queryParam, 1);
		}

		@Override
		public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
			// Example: page_index 2 of total_pages 3 requests page 3. At 3 of 3, or with no paging
			// yet, no request is made and loadMoreFinish(2) is called instead.
			if (paging != null && paging.getPage_index() < paging.getTotal_pages()) {
				loadPapers(queryParam, paging.getPage_index() + 1);
			} else {
				pullToRefreshLayout.loadMoreFinish(2);
			}
		}
	}
	
	private PaperListAdapter.PaperItemClickListener adapterListener = new PaperListAdapter.PaperItemClickListener() {
		
		@Override
		public void onItemClick(View view, int position) {
			publishPaper(position);
			
		}
		
	};
	
	private View.OnClickListener scopeClickListener = 
			new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The scope id is read from a view tag set when the scope items were bound.
			String scopeId = (String) v.getTag(R.id.tag_scope_id);
			TeacherFilterViews.selectScopeItem(
					scopeLayout, filter, scopeId);
			queryParam = PaperFormatUtils.
					toFilterJsonWithUnit(filter, unitId);
			if (!TextUtils.isEmpty(queryParam)) {
				loadPapers(queryParam, 1);
			}
		}
	};
	
	private void loadScope(String jsonStr) {
		setProgressVisible(true);
		RequestParams params = ApiRequests.resourceFilterScopeParams(getSession(), jsonStr);
		requestManager.request(ApiRequests.teacherResourcePaperFilterScopeUrl, params, new HttpCallback() {
			@Override
			public void onFailure(Throwable t, String errorMsg) {
				setProgressVisible(false);
				super.onFailure(t, errorMsg);
			}
			@Override
			public void onSuccess(String result) {
				setProgressVisible(false);
				super.onSuccess(result);
				JsonTeacherScope jsonTeacherScope = JsonTeacherScope.parse(result);
				if (JsonUtil.checkResponse(TeacherResourcePaperActivity.this, jsonTeacherScope)) {
					PaperFormatUtils.mergeFilterGroup(filter, jsonTeacherScope.getGroup());
					TeacherFilterViews.bindScopeItems(scopeLayout, filter, scopeClickListener);
					loadPapers(queryParam, 1);
				}
			}
		});
	}
	
	/**
	 * Requests ten papers per page. Page 1 reports its outcome through refreshLayout.refreshFinish
	 * and later pages through refreshLayout.loadMoreFinish, passing 0 after an accepted response
	 * and 1 after a failure or a rejected response.
	 */
	private void loadPapers(String jsonStr, final int pageIndex) {
		setProgressVisible(true);
		RequestParams params = ApiRequests.pagedParamsJson(getSession(), jsonStr, pageIndex, 10);
		requestManager.request(ApiRequests.teacherResourcePaperUrl, params, new HttpCallback() {
			@Override
			public void onFailure(Throwable t, String errorMsg) {
				setProgressVisible(false);
				super.onFailure(t, errorMsg);
				if (pageIndex == 1) {
					refreshLayout.refreshFinish(1);
				} else {
					refreshLayout.loadMoreFinish(1);
				}
			}
			@Override
			public void onSuccess(String result) {
				setProgressVisible(false);
				super.onSuccess(result);
				JsonTeacherResourcePaperList jsonTeacherResourcePaperList = JsonTeacherResourcePaperList.parse(result);
				if (JsonUtil.checkResponse(TeacherResourcePaperActivity.this, jsonTeacherResourcePaperList)) {
					if (jsonTeacherResourcePaperList.getResourcePaper() != null
							&& jsonTeacherResourcePaperList.getResourcePaper().getItems() != null
								&& !jsonTeacherResourcePaperList.getResourcePaper().getItems().isEmpty()) {
						// A non-empty page 1 replaces the list and a non-empty later page appends
						// to it. An empty page 1 clears the list, while an empty later page leaves
						// it as is.
						if (pageIndex == 1 && !items.isEmpty()) {
							items.clear();
						}
						items.addAll(jsonTeacherResourcePaperList.getResourcePaper().getItems());
					} else if (pageIndex == 1 && !items.isEmpty()) {
						items.clear();
					}
					adapter.notifyDataSetChanged();
					// paging is updated from every accepted response, so the next load-more uses
					// the newest page index; a response without the paper block leaves no paging.
					paging = jsonTeacherResourcePaperList.getResourcePaper() != null
							? jsonTeacherResourcePaperList.getResourcePaper().getPaging() : null;
					if (pageIndex == 1) {
						refreshLayout.refreshFinish(0);
					} else {
						refreshLayout.loadMoreFinish(0);
					}
				} else {
					if (pageIndex == 1) {
						refreshLayout.refreshFinish(1);
					} else {
						refreshLayout.loadMoreFinish(1);
					}	
				}
			}
		});
	}
	
	/**
	 * Launches for a result, carrying the title, unit id, filter JSON and the raw filter and scope
	 * data that row clicks forward later.
	 */
	public static void start(BaseActivity activity, int requestCode, String title, final int unitId, 
			String data, String filterData, String scopeData) {
		Intent intent = new Intent(activity, TeacherResourcePaperActivity.class);
		intent.putExtra("KEY_TITLE_STR", title);
		intent.putExtra("KEY_STR_DATA", data);
		intent.putExtra("KEY_UNIT_ID", unitId);
		intent.putExtra("KEY_FILTER_DATA", filterData);
		intent.putExtra("KEY_SCOPE_DATA", scopeData);
		activity.startActivityForResult(intent, requestCode);
	}

}
