/*
 * Shows a three-column grid of blessing words under a header that fades as the grid scrolls. The
 * words come either from a list passed in the intent or, when none is passed, from the blessing
 * API for a page id. setOnCreate reads the extras, and findView relies on the fields it sets:
 * findView binds the header from AppPageData, builds the adapter, and then either copies the
 * passed list into mData or calls loadData. mData is the one list shared by the adapter, the item
 * click handler and the network reply, and setOnDestroy clears and nulls it. Tapping a word opens
 * ShareBenedictionActivity with that word's id.
 */
package com.zenmeria.fgs.interaction;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bartoszlipinski.recyclerviewheader2.RecyclerViewHeader;
import com.zenmeria.fgs.R;
import com.zenmeria.fgs.config.CommonActivity;
import com.zenmeria.fgs.config.PreferenceManager;
import com.zenmeria.fgs.fresco.FrescoImagePresenter;
import com.zenmeria.fgs.fresco.ImagePresenter;
import com.zenmeria.fgs.homepage.AppPageData;
import com.zenmeria.fgs.main.ListItemClick;
import com.zenmeria.fgs.server.ServiceFactory;
import com.zenmeria.fgs.server.SessionCallback;
import com.zenmeria.fgs.server.model.BlessingWord;
import com.zenmeria.fgs.server.model.Result;
import com.zenmeria.fgs.util.Utils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.appbar.AppBarLayout;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;

public class BenedictionActivity extends CommonActivity {

    private static final String TAG = "BenedictionActivity";

    private ImagePresenter mImagePresenter;

    private PreferenceManager pm;
    private AppPageData appPageData;

    private SimpleDraweeView dv_title;
    private SimpleDraweeView dv_image;
    private TextView tv_content;
    private RecyclerView recyclerView;
    private LinearLayout ll_shami;
    private GridLayoutManager layoutManager;
    private BlessingWordAdapter adapter;
    private RecyclerViewHeader recyclerViewHeader;
    private AppBarLayout appBarLayout;
    /**
     * Both are set only when no word list was passed, so in the other case title stays null and
     * setToolbarTitle(title) receives null.
     */
    private String title,appPageId;
    /**
     * The list the adapter reads; setDataList can replace it with another list, and setOnDestroy
     * sets it to null.
     */
    private List<BlessingWord> mData;
    /**
     * Non-null when the intent carried a word list; null makes findView call loadData instead.
     */
    private List<BlessingWord> wordList;
    /**
     * Running sum of every vertical scroll delta since findView; the fade in onScrolled depends on
     * it, and nothing resets it.
     */
    private int mDistanceY;

    @Override
    public void setOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.interactive_benediction_activity);
        // Result code 3 is set from the start, so the caller always receives it, whatever the
        // user did.
        setResult(3);
        mData = new ArrayList<>();
        mDistanceY = 0;
        pm = PreferenceManager.getInstance(getApplicationContext());
        mImagePresenter = new FrescoImagePresenter();

        // A "benedictionWordList" extra (from a blessing or a scenic spot) is shown as it is;
        // otherwise a "page_data" extra holding an AppPageData is required.
        wordList = (List<BlessingWord>) getIntent().getSerializableExtra("benedictionWordList");
        // page_data is read even when a word list was passed, so it may be null; findView checks
        // for that before binding the header.
        appPageData = (AppPageData) getIntent().getSerializableExtra("page_data");
        // Without a word list, page_data must be present, or getAppPageId throws a
        // NullPointerException.
        if (wordList == null) {
            appPageId = String.valueOf(appPageData.getAppPageId());
            title = appPageData.getTitle();
        }

    }

    @Override

    public void setOnDestroy() {
        EventBus.getDefault().unregister(this);
        // After this, mData is null; the list reply checks for that, but any other late callback or
        // adapter call that touches it would throw.
        mData.clear();
        mData = null;
    }

    @Override
    public void findView() {
        appBarLayout = findViewById(R.id.appbar);
        // Starts translucent so the header image shows through until scrolling switches the bar to
        // its opaque background.
        appBarLayout.setBackgroundResource(R.color.translucent);
        ll_shami = findViewById(R.id.ll_shami);
        recyclerViewHeader = findViewById(R.id.recyclerViewHeader);
        tv_content = findViewById(R.id.tv_content);
        dv_image = findViewById(R.id.dv_image);
        dv_title = findViewById(R.id.dv_title);
        // Without page_data the header images and description keep whatever the layout gives them.
        if (appPageData != null) {
            mImagePresenter.onPresentImage(dv_image, Uri.parse(appPageData.getImage()));
            mImagePresenter.onPresentImage(dv_title, Uri.parse(appPageData.getDetailTitleImage()));
            tv_content.setText(appPageData.getDescription());
        }
        layoutManager = new GridLayoutManager(this, 3);
        recyclerView = findViewById(R.id.rv_game);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Attaching the header to the grid makes it scroll with the items, which is what produces
        // the dy values used below.
        recyclerViewHeader.attachTo(recyclerView);
        adapter = new BlessingWordAdapter();
        adapter.setOnItemClickListener(new ListItemClick<BlessingWord>() {
            @Override
            public void onItemClick(View view, int position, BlessingWord blessingWord) {
                Intent intent = new Intent(BenedictionActivity.this, ShareBenedictionActivity.class);
                // The id is looked up in mData by position; the adapter passes the element at that
                // same index as blessingWord.
                intent.putExtra("blessingWordId", mData.get(position).getBlessingWordId());
                startActivity(intent);
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:

                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:

                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING:

                        break;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // dy is positive when scrolling down and negative when scrolling up, so the sum
                // follows the current offset.
                mDistanceY += dy;

                // Fade the header out and the toolbar in over the first 500px of scrolling
                if (mDistanceY <= 500) {
                    // Integer arithmetic comes before the float divide: at 100px, 100*255/500 = 51
                    // and (255-51)/255 = 0.8, so the header is at 0.8 and the toolbar alpha is
                    // 0.2, which takes the translucent branch. At 450px, 114750/500 = 229 and
                    // 26/255 ≈ 0.10, so the toolbar alpha is ≈ 0.90 and takes the opaque branch.
                    float alpha = (255 - mDistanceY * 255 / 500) / 255f;
                    ll_shami.setAlpha(alpha);
                    alpha = 1f - alpha;
                    if (alpha > 0.8) {
                        appBarLayout.setAlpha(alpha);
                        appBarLayout.setBackgroundResource(R.drawable.topbar_bg);
                        Animation loadAnimation = AnimationUtils.loadAnimation(BenedictionActivity.this, R.anim.anim_fade_in);
                        appBarLayout.startAnimation(loadAnimation);
                        setNavigationIcon(R.drawable.btn_back_gold);
                        setToolbarTitle(title);

                    } else {
                        appBarLayout.setBackgroundResource(R.color.translucent);
                        setNavigationIcon(R.drawable.btn_back);
                        setToolbarTitle(" ");
                    }

                } else {
                    // Past 500px only the alphas are pinned; the background, icon and title stay
                    // as the last call inside the range left them.
                    ll_shami.setAlpha(0f);
                    appBarLayout.setAlpha(1f);
                }

            }
        });
        // Cleared first so mData holds only this source's items, whichever branch fills it.
        mData.clear();
        if (wordList != null) {
            mData.addAll(wordList);
            adapter.notifyDataSetChanged();
        } else {
            loadData();
        }
    }

    @Override
    public void setupToolBar(Toolbar toolbar, TextView centerTitle) {
        // Sets the toolbar's starting look; onScrolled swaps the icon and title once scrolling
        // begins.
        toolbar.setNavigationIcon(R.drawable.btn_back_gold);
        centerTitle.setText(" ");
        centerTitle.setTextColor(Color.WHITE);
    }

    @Override
    public void setOnLeftActionBtnListener(View view) {
        onBackPressed();
    }

    @Override
    public void setRightActionBtn(MenuItem item) {
        // The right-hand action slot is shown with a blank icon and disabled, so it never reacts
        // to taps.
        item.setIcon(R.drawable.btn_blank);
        item.setEnabled(false);
    }

    @Override
    public boolean onOptionsMenuItemSelected(MenuItem item) {
        // Returning false reports the menu item as not handled.
        return false;
    }

    /**
     * Reads the activity's mData directly, without a copy, so any change to that list must be
     * followed by a notify call.
     */
    class BlessingWordAdapter extends RecyclerView.Adapter<BlessingWordAdapter.MyViewHolder> {
        private ListItemClick<BlessingWord> mItemClick;

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MyViewHolder(LayoutInflater.from(BenedictionActivity.this).inflate(R.layout.benediction_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {
            holder.tv.setText(mData.get(position).getName());
            try {
                // Any exception from parsing or presenting the image is printed, and the row still
                // shows its name.
                if (mData != null && mData.get(position).getImage() != null) {
                    Uri url = Uri.parse(mData.get(position).getImage());
                    FrescoImagePresenter mImagePresenter = new FrescoImagePresenter();
                    mImagePresenter.onPresentImage(holder.iv, url);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mItemClick != null) {
                        // position is the value captured when the row was bound, so the click
                        // reports whatever mData holds at that index when it happens.
                        mItemClick.onItemClick(holder.itemView, position, mData.get(position));
                    }
                }
            });

        }

        @Override
        public int getItemCount() {
            // The count follows mData, so it changes as soon as mData is changed or replaced.
            return mData.size();
        }

        class MyViewHolder extends RecyclerView.ViewHolder {

            TextView tv;
            SimpleDraweeView iv;
            LinearLayout clickLayout;

            private MyViewHolder(View itemView) {
                super(itemView);
                tv = itemView.findViewById(R.id.benediction_list_item_tv);
                iv = itemView.findViewById(R.id.benediction_list_item_iv);
                clickLayout = itemView.findViewById(R.id.benediction_list_item_layout);
            }

        }

        /**
         * Replaces the activity's mData reference itself, so later clear and addAll calls act on
         * the caller's list object.
         */
        public void setDataList(List<BlessingWord> list) {
            mData = list;
            // 刷新列表
            notifyDataSetChanged();
        }

        public void setOnItemClickListener(ListItemClick<BlessingWord> listener) {
            this.mItemClick = listener;
        }
    }


    /**
     * Takes the login user, session and language from preferences and uses the page id that
     * setOnCreate stored.
     */
    private void loadData() {
        String userId = pm.getLoginUserId();
        String sessionId = pm.getLoginSession();
        String lang = pm.getLang();

        loadData(userId, sessionId, appPageId, lang);
    }

    private void loadData(String userId, String sessionId, String appPageId, String lang) {
        // A spinner is shown while the request runs; both callbacks dismiss it.
        KProgressHUD hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .show();
        ServiceFactory.getInstance().getBlessingApi().getListBlessingWordCategory(userId, sessionId, appPageId, lang).enqueue(new SessionCallback<Result<List<BlessingWord>>>(this) {
            @Override


            public void onSessionResponse(Call<Result<List<BlessingWord>>> call, Response<Result<List<BlessingWord>>> response) {
                // The spinner is dismissed before the destroy check, so it closes even when the
                // reply is dropped.
                if (hud != null) hud.dismiss();
                // A reply after destroy finds mData nulled and is dropped.
                if (mData == null) return;
                Result<List<BlessingWord>> result = response.body();
                if (result == null) return;
                // A non-zero error code leaves the grid as it is and shows no message.
                if (result.getErrorCode() == 0) {
                    if (result.getResult() == null) {
                        return;
                    }
                    // Only a non-empty result replaces the grid; an empty result shows the generic
                    // error toast and keeps the current items.
                    if (result.getResult().size() > 0) {
                        mData.clear();
                        mData.addAll(result.getResult());
                        adapter.notifyDataSetChanged();
                    } else {
                        Utils.Toast(getString(R.string.normal_error), BenedictionActivity.this);
                    }
                }
            }

            @Override
            public void onSessionFailure(Call<Result<List<BlessingWord>>> call, Throwable t) {
                // The trace is printed, then the spinner is dismissed and the generic error toast
                // is shown.
                t.printStackTrace();
                if (hud != null) hud.dismiss();
                Utils.Toast(getString(R.string.normal_error), BenedictionActivity.this);
            }
        });
    }
}
