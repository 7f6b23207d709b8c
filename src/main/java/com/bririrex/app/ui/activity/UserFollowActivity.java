/*
 * Shows a paged list of the users that the user passed in the intent follows. From each row the
 * viewer can open that person's home page, or follow or unfollow them. onCreate reads the user and
 * works out whether it is the logged-in viewer, then builds the list and the action bar; no data
 * is loaded until onResume reloads from page 1, and a pull-up at the end of the list appends the
 * next page. Pages are fetched in background tasks, merged without duplicates, and swapped into
 * followUserList on the main thread. followUserList is the one list the adapter, the paging
 * arithmetic and the follow handlers all share.
 */
package com.bririrex.app.ui.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.fennera.geometry.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.usermgr.model.account.Attention;
import com.bririrex.app.sdk.bz.usermgr.model.account.User;
import com.bririrex.app.sdk.utils.RemoteUtils;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.widget.CircleNetworkImageView;
import com.bririrex.app.ui.widget.dialog.DialogUitls;
import com.bririrex.app.ui.widget.dialog.InfoSimpleDlg;
import com.bririrex.app.ui.widget.emojicon.EmojiconTextView;
import com.bririrex.app.ui.widget.pulltorefresh.PullToRefreshBase;
import com.bririrex.app.ui.widget.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: UserFollowActivity
 * @Description: 查看用户关注的页面
 */

public class UserFollowActivity extends AbsActionbarActivity {
	/**
	 * Intent extra key; its value is read as a Parcelable User whose follow list is shown.
	 */
	public final static String	EXTRAUSER	= "extra_user";
	public static final String TAG = "UserFollowActivity";
	/**
	 * Rows per requested page; the loaded list size is also divided by this to find the next page
	 * number.
	 */
	private final static int PAGE_SIZE = 15;
	private ActionBar actionBar;
	private PullToRefreshListView followUserListView;
	private followListAdapter followListAdapter;
	/**
	 * Sole data source of the adapter: replaced by a new list after each successful load and
	 * changed in place by RemoveItem.
	 */
	private List<Attention> followUserList = new ArrayList<>();
	private User user;
	/**
	 * One-based page number. It stays 1 until the first load completes, and after that it is
	 * recomputed from the list size before every request.
	 */
	private int curPageIndex = 1;
	private boolean isSelf = false;
	/**
	 * True until the first successful load; while true, the page is not recomputed and the "all
	 * shown" check is skipped.
	 */
	private boolean isFirstInit = true;

	private void initBundle() {
		user = getIntent().getParcelableExtra(EXTRAUSER);
		isMyself();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_follow);
		// initBundle must run before initActionBar, because the title is chosen by isSelf.
		initBundle();
		initView();
		initData();
		initActionBar();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Every return to the foreground reloads from page 1 and replaces the list instead of
		// appending, so follow changes made elsewhere appear.
		updateRemoteData(true);
	}

	private void initView() {
		followUserListView = findViewById(R.id.follow_User_listView);
		followUserListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-up fetches the page after the rows already held and appends it.
				updateRemoteData(false);
			}
		});
	}

	private void initData() {
		followListAdapter = new followListAdapter();
		// Only pulling from the end is enabled; the pull-down handler above does nothing.
		followUserListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		followUserListView.setAdapter(followListAdapter);
		followUserListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Attention attention = (Attention) followUserListView.getRefreshableView().getAdapter().getItem(position);
				// Rows with an empty nickname do not open anything.
				if (attention != null && !StringUtils.isEmpty(attention.nickName)) {
					SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, User>() {
						@Override
						protected User doInBackground(Object... params) {
							// The row holds an Attention, not a User, so the full User is fetched
							// by the row's id; if that returns null, no page opens.
							return AppLib.getInstance().userMgr.queryUserById(attention.id);
						}

						@Override
						protected void onPostExecute(User user) {
							if (user != null) {
								Intent intent = new Intent(UserFollowActivity.this, PersonalHomePageActivity.class);
								intent.putExtra("show_user", (Parcelable) user);
								intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
								startActivity(intent);
							}
						}
					});
				}
			}
		});
	}

	/**
	 * Sets isSelf only when the shown user equals the logged-in user and that user is logged on,
	 * and then uses the manager's own User instance. With no shown user or no current user, isSelf
	 * is false.
	 */
	private boolean isMyself() {
		if (user != null && AppLib.getInstance().userMgr.getUser() != null) {
			isSelf = user.equals(AppLib.getInstance().userMgr.getUser()) && AppLib.getInstance().userMgr.getUser().isLogon;
			if (isSelf) {
				this.user = AppLib.getInstance().userMgr.getUser();
			}
		} else {
			isSelf = false;
		}
		return isSelf;
	}

	private void initActionBar() {
		actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		if (isSelf) {
			actionBar.setTitle(getString(R.string.mine_follow_list));
		} else {
			actionBar.setTitle(getString(R.string.other_follow_list));
		}
	}

	private void updateRemoteData(final boolean isClearCache) {
		SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, List<Attention>>() {
			@Override
			protected List<Attention> doInBackground(Object... params) {
				// A refresh starts from an empty list, so the page computed below becomes 1; a
				// pull-up keeps the rows already shown.
				List<Attention> heldList = isClearCache ? new ArrayList<Attention>() : followUserList;
				if (!isFirstInit) {
					// With 30 rows held the next page is 30 / 15 + 1 = 3. With 20 rows it is 20 /
					// 15 + 1 = 2, so a partly filled page is fetched again and its known rows are
					// dropped by the duplicate check below.
					curPageIndex = heldList.size() / PAGE_SIZE + 1;
				}
				List<Attention> attentions = queryAttentions(user, curPageIndex, PAGE_SIZE);

				if (attentions == null) {
					// On a failed query the very same followUserList object is returned, and
					// onPostExecute detects it by identity as a network error.
					return followUserList;
				} else {
					List<Attention> mergedList = new ArrayList<>();
					mergedList.addAll(heldList);
					for (Attention attention : attentions) {
						// Duplicates are found by contains, that is by Attention equality, so
						// refetched rows are not added twice.
						if (mergedList.contains(attention)) {
							continue;
						}
						mergedList.add(attention);
					}
					return mergedList;
				}
			}

			@Override
			protected void onPostExecute(List<Attention> attentions) {
				followUserListView.onRefreshComplete();
				// Reference identity, not content, marks the failure case.
				if (followUserList == attentions) {
					VToast.makeLong(R.string.svr_network_err);
					return;
				} else if (attentions.size() == followUserList.size() && !isFirstInit && !isClearCache) {
					VToast.makeLong(R.string.string_show_all_ready);
					return;
				}
				isFirstInit = false;
				followListAdapter.notifyDataSetInvalidated();
				followUserList = attentions;
				followListAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * One page of the users shown here: those the user follows.
	 */
	protected List<Attention> queryAttentions(User user, int page, int pageSize) {
		return AppLib.getInstance().userMgr.queryAttentonFollow(user, page, pageSize);
	}

	/**
	 * 列表项关注按钮的点击监听
	 */
	class myOnclickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.follow_layout) {
				doOnclickView(v);
			}
		}

	}

	private void doOnclickView(View view) {
		final ViewHolder holder = (ViewHolder) view.getTag();
		// Types 1 and 2 are the ones drawn as followed. Unfollowing them asks for confirmation
		// first, while any other type is followed straight away.
		if (holder.user.attentionType == 1 || holder.user.attentionType == 2) {
			InfoSimpleDlg dlg = DialogUitls.createConfirmDlg(this, getString(R.string.confirm_unattention));
			dlg.setConfirmListener(v -> {
				dlg.dismiss();
				SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Integer>() {
					@Override
					protected Integer doInBackground(Object... params) {
						return AppLib.getInstance().userMgr.doAttentionOpt(holder.user, false, false);
					}

					@Override
					protected void onPostExecute(Integer ret) {
						// A non-zero result only shows an error; the row is updated either way.
						if (ret != 0) {
							VToast.makeShort(R.string.svr_network_err);
						}
						// On the viewer's own list the unfollowed person leaves the list; on
						// someone else's list the row stays and only its button is redrawn.
						if (isSelf) {
							followListAdapter.RemoveItem(holder.user);
						} else {
							followListAdapter.updateFollowBtn(holder);
						}
					}
				});
			});
			dlg.show();
		} else {
			SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Integer>() {
				@Override
				protected Integer doInBackground(Object... params) {
					// Passes true here and false in the unfollow branch above.
					return AppLib.getInstance().userMgr.doAttentionOpt(holder.user, true, false);
				}

				@Override
				protected void onPostExecute(Integer ret) {
					if (ret != 0) {
						VToast.makeShort(R.string.svr_network_err);
					}
					followListAdapter.updateFollowBtn(holder);
				}
			});
		}
	}

	/**
	 * Per-row view cache. It is set as the tag of both the row and its follow layout, so the click
	 * handler can get it back from the clicked view.
	 */
	static class ViewHolder {
		/** 用户头像 */
		public CircleNetworkImageView headImg;
		/** 装关注按钮的层 */
		public LinearLayout followLayout;
		/** 用户昵称 */
		public EmojiconTextView userNickTv;
		/** 用户简介 */
		public EmojiconTextView userDesTv;
		/** 关注按钮 */
		public ImageView followBtn;
		public ImageView sexIv;
		public ImageView designationIv;
		/** 关注和已关注文字 */
		public TextView followTv;

		/**
		 * The Attention currently bound to this row; it is reassigned on every getView because
		 * rows are recycled.
		 */
		public Attention user;
	}

	class followListAdapter extends BaseAdapter {
		/**
		 * Removes by Attention equality from the shared list and redraws; a null argument is
		 * ignored.
		 */
		public void RemoveItem(Attention attention) {
			if (attention == null) {
				return;
			}
			followUserList.remove(attention);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return followUserList.size();
		}

		@Override
		public Object getItem(int position) {
			return followUserList.get(position);
		}

		@Override
		public long getItemId(int id) {
			// The row id is simply its position.
			return id;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			View holderView;
			ViewHolder holder = null;
			Attention usertemp;
			usertemp = followUserList.get(position);
			// A recycled row already carries its holder and listener, so only a new row is
			// inflated and wired up.
			if (view != null) {
				holder = (ViewHolder) view.getTag();
				holderView = view;
			} else {
				holder = new ViewHolder();
				holderView = View.inflate(UserFollowActivity.this, R.layout.user_fan_item, null);
				holder.headImg = holderView.findViewById(R.id.head_img);
				holder.userNickTv = holderView.findViewById(R.id.user_nick_tv);
				holder.userDesTv = holderView.findViewById(R.id.user_des_tv);
				holder.designationIv = holderView.findViewById(R.id.designation);
				holder.sexIv = holderView.findViewById(R.id.iv_sex);
				holder.followBtn = holderView.findViewById(R.id.followBtn);
				holder.followTv = holderView.findViewById(R.id.follow_tv);
				holder.followLayout = holderView.findViewById(R.id.follow_layout);
				holder.followLayout.setOnClickListener(new myOnclickListener());
				holder.followLayout.setTag(holder);
				holderView.setTag(holder);
			}
			// Binding always sets the user and redraws every field, clearing values left over from
			// a recycled row.
			holder.user = usertemp;
			updateUserInfo(holder, usertemp);
			updateFollowBtn(holder);
			upDateCommentUserDesignation(holder, usertemp);
			return holderView;
		}

		private void upDateCommentUserDesignation(ViewHolder holder, Attention user) {
			// -1 means no badge; only a positive resource id shows the icon.
			int designationId = -1;
			int textColor = R.color.comm_text_color_black;

			if(user!=null){
				int designationType = user.getShowDesignationType();

				// Only designation type 5 gets the badge and a red nickname; every other type, or
				// a null user, hides the badge and uses black text.
				if (designationType == 5) {
					designationId = R.drawable.icon_neice_user;
					textColor = R.color.comm_text_color_red;
				}
			}

			if (designationId > 0) {
				holder.designationIv.setVisibility(View.VISIBLE);
				holder.designationIv.setImageResource(designationId);
			} else {
				holder.designationIv.setVisibility(View.GONE);
			}
			holder.userNickTv.setTextColor(getResources().getColor(textColor));
		}

		private void updateUserInfo(ViewHolder holder, Attention user) {
			// Missing nickname, description or avatar fall back to an anonymous name, a default
			// signature and a placeholder image.
			if (!StringUtils.isEmpty(user.nickName)) {
				holder.userNickTv.setString(user.showNickName());
			} else {
				holder.userNickTv.setString(getString(R.string.comment_anonymous_user));
			}
			if (!StringUtils.isEmpty(user.des)) {
				holder.userDesTv.setString(user.des);
			} else {
				holder.userDesTv.setString(getString(R.string.signing_messages));
			}
			if (!StringUtils.isEmpty(user.coverPath)) {
				holder.headImg.setImageUrl(RemoteUtils.getImgDownUrls(user.coverPath));
			} else {
				holder.headImg.setImageResource(R.drawable.user_img_unknown_user);
			}
			// Sex values other than female or male hide the icon.
			if (user.sex == User.SEX_FEMALE) {
				holder.sexIv.setVisibility(View.VISIBLE);
				holder.sexIv.setImageResource(R.drawable.female);
			} else if (user.sex == User.SEX_MALE) {
				holder.sexIv.setVisibility(View.VISIBLE);
				holder.sexIv.setImageResource(R.drawable.male);
			} else {
				holder.sexIv.setVisibility(View.GONE);
			}
		}

		public void updateFollowBtn(ViewHolder holder) {
			// The viewer's own row hides all follow controls, since no one can follow themselves.
			if (AppLib.getInstance().userMgr.getUser() != null && holder.user.id == AppLib.getInstance().userMgr.getUser().id) {
				holder.followLayout.setVisibility(View.GONE);
				holder.followTv.setVisibility(View.GONE);
				holder.followBtn.setVisibility(View.GONE);
			} else {
				holder.followLayout.setVisibility(View.VISIBLE);
				holder.followTv.setVisibility(View.VISIBLE);
				holder.followBtn.setVisibility(View.VISIBLE);
				// Types 1 and 2 both read as already followed and differ only in icon; any other
				// value shows the add-follow state.
				switch (holder.user.attentionType) {
					case 1:
						holder.followTv.setText(R.string.onroad_follows_already);
						holder.followTv.setTextColor(getResources().getColor(R.color.comm_text_hint_color));
						holder.followBtn.setBackgroundResource(R.drawable.icon_follow);
						break;
					case 2:
						holder.followTv.setText(R.string.onroad_follows_already);
						holder.followTv.setTextColor(getResources().getColor(R.color.comm_text_hint_color));
						holder.followBtn.setBackgroundResource(R.drawable.icon_both_follow);
						break;
					default:
						holder.followTv.setText(R.string.onroad_add_follow);
						holder.followTv.setTextColor(getResources().getColor(R.color.comm_text_color_theme));
						holder.followBtn.setBackgroundResource(R.drawable.icon_no_follow);
						break;
				}
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {

			// Home finishes the screen, and the item is still passed on to super.
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected boolean shouldReconnectApCamera() {
		return false;
	}
}
