/*
 * Loads the signed-in user's travel notes page by page, using the credentials from
 * PreferenceManager, and shows them in a RecyclerView with an empty view when none remain.
 * pageNum, hasMore and isLoading are shared by the scroll listener and loadPage: reaching the
 * bottom asks for pageNum + 1 only when the last page was full and no request is running. Page 0
 * replaces the list and later pages append to it. A delete is confirmed first and removes the note
 * locally only after the server reports success.
 */
package com.zenmeria.fgs.travelsNote;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenmeria.fgs.R;
import com.zenmeria.fgs.account.UpdateTravelNotes;
import com.zenmeria.fgs.base.BaseLazyFragment;
import com.zenmeria.fgs.config.PreferenceManager;
import com.zenmeria.fgs.fresco.FrescoImagePresenter;
import com.zenmeria.fgs.fresco.ImagePresenter;
import com.zenmeria.fgs.server.ServiceFactory;
import com.zenmeria.fgs.server.SessionCallback;
import com.zenmeria.fgs.server.model.Result;
import com.zenmeria.fgs.util.Utils;
import com.facebook.drawee.view.SimpleDraweeView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * "Travels" page of My Account: the user's travel notes, a page of PAGE_LIMIT at a time as the
 * list is scrolled. A tap opens the note, a long press offers to delete it. UpdateTravelNotes
 * (after a new post) reloads the list.
 */
public class TravelsNoteFragment extends BaseLazyFragment {

    /**
     * A page shorter than this marks the end: 20 notes returned means more may follow, 7 means
     * none.
     */
    private static final int PAGE_LIMIT = 20;

    /**
     * The one list the adapter reads; loads and deletes change it in place and then notify the
     * adapter.
     */
    private final List<TravelsNoteBean> notes = new ArrayList<>();
    private RecyclerView recyclerView;
    private TextView emptyView;
    private TravelsNoteAdapter adapter;
    private PreferenceManager pm;
    /**
     * Index of the last page loaded successfully; the next scroll load asks for pageNum + 1.
     */
    private int pageNum;
    /**
     * False until a full page arrives, so no scroll load starts before the first answer.
     */
    private boolean hasMore;
    /**
     * Keeps the scroll listener from starting a second request while one is pending.
     */
    private boolean isLoading;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is attached by the time onCreate runs, so getActivity is available here.
        pm = PreferenceManager.getInstance(getActivity().getApplicationContext());
        // Registered for the fragment's whole lifetime; onDestroy unregisters it so EventBus stops
        // holding this fragment.
        EventBus.getDefault().register(this);
    }

    @Override
    protected View initView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.travels_note_fragment, container, false);
    }

    @Override
    protected void initView(View view) {
        recyclerView = view.findViewById(R.id.travelsNoteList);
        emptyView = view.findViewById(R.id.travelsNoteEmpty);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new TravelsNoteAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
                // dy > 0 limits this to downward scrolls, and canScrollVertically(1) false means
                // the bottom is reached; for example, after page 0 returns 20 notes, reaching the
                // bottom loads page 1.
                if (dy > 0 && !rv.canScrollVertically(1) && hasMore && !isLoading) {
                    loadPage(pageNum + 1);
                }
            }
        });
    }

    @Override
    protected void initData() {
        // The first load is page 0, which also clears the list.
        loadPage(0);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(UpdateTravelNotes event) {
        // Skipped when the fragment has no view, since the reload writes to the adapter and the
        // empty view.
        if (event.isUpdate() && isAdded() && getView() != null) {
            loadPage(0);
        }
    }

    private void loadPage(final int page) {
        // Set before the request goes out, so scrolling during it does not start another.
        isLoading = true;
        ServiceFactory.getInstance().getTravelsNoteAPI()
                .getUserPhotoList(pm.getLoginUserId(), pm.getLoginSession(), pm.getLang(), page, PAGE_LIMIT)
                .enqueue(new SessionCallback<Result<List<TravelsNoteBean>>>(getActivity()) {
                    @Override
                    public void onSessionResponse(Call<Result<List<TravelsNoteBean>>> call, Response<Result<List<TravelsNoteBean>>> response) {
                        // Cleared before any early return below, so a later scroll can still load.
                        isLoading = false;
                        // A detached fragment cannot call getString or update its views, so the
                        // answer is dropped.
                        if (!isAdded()) {
                            return;
                        }
                        Result<List<TravelsNoteBean>> result = response.body();
                        // A null body leaves the list as it was and shows no message.
                        if (result == null) {
                            return;
                        }
                        if (result.getErrorCode() == 0 && result.getResult() != null) {
                            // Page 0 is a first load or a reload, so the old notes are dropped;
                            // later pages append.
                            if (page == 0) {
                                notes.clear();
                            }
                            notes.addAll(result.getResult());
                            // pageNum moves only on success, so a page that failed is requested
                            // again on the next scroll.
                            pageNum = page;
                            // A full page of 20 leaves paging open and fewer, such as 12, ends it;
                            // a last page of exactly 20 costs one more request that returns
                            // nothing.
                            hasMore = result.getResult().size() >= PAGE_LIMIT;
                            adapter.notifyDataSetChanged();
                            // Shown only when the whole list is empty, not when a later page
                            // returns nothing.
                            emptyView.setVisibility(notes.isEmpty() ? View.VISIBLE : View.GONE);
                        } else {
                            // Covers a non-zero errorCode and a success with no result alike.
                            Utils.Toast(getString(R.string.normal_error), getActivity());
                        }
                    }

                    @Override
                    public void onSessionFailure(Call<Result<List<TravelsNoteBean>>> call, Throwable t) {
                        isLoading = false;
                        t.printStackTrace();
                        // getString needs an attached fragment, hence the check before the
                        // message.
                        if (isAdded()) {
                            Utils.Toast(getString(R.string.normal_error), getActivity());
                        }
                    }
                });
    }

    /**
     * Nothing is deleted unless the user confirms; cancel only closes the dialog.
     */
    private void confirmDelete(final TravelsNoteBean note) {
        new AlertDialog.Builder(mContext)
                .setMessage(R.string.travels_note_delete_tips)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.confim, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteNote(note);
                    }
                })
                .show();
    }

    private void deleteNote(final TravelsNoteBean note) {
        // The note's int id goes to the server as a string.
        ServiceFactory.getInstance().getTravelsNoteAPI()
                .deleteUserPhoto(pm.getLoginUserId(), pm.getLoginSession(), String.valueOf(note.getId()), pm.getLang())
                .enqueue(new SessionCallback<Result<Boolean>>(getActivity()) {
                    @Override
                    public void onSessionResponse(Call<Result<Boolean>> call, Response<Result<Boolean>> response) {
                        if (!isAdded()) {
                            return;
                        }
                        Result<Boolean> result = response.body();
                        // Boolean.TRUE.equals treats a null result like false, so only an explicit
                        // true removes the note locally.
                        if (result != null && result.getErrorCode() == 0 && Boolean.TRUE.equals(result.getResult())) {
                            // TravelsNoteBean does not override equals, so this removes this exact
                            // object; if page 0 was reloaded meanwhile, the old object is gone and
                            // nothing is removed.
                            notes.remove(note);
                            adapter.notifyDataSetChanged();
                            emptyView.setVisibility(notes.isEmpty() ? View.VISIBLE : View.GONE);
                        } else {
                            Utils.Toast(getString(R.string.normal_error), getActivity());
                        }
                    }

                    @Override
                    public void onSessionFailure(Call<Result<Boolean>> call, Throwable t) {
                        t.printStackTrace();
                        if (isAdded()) {
                            Utils.Toast(getString(R.string.normal_error), getActivity());
                        }
                    }
                });
    }

    @Override
    public void onDestroy() {
        // Pairs with the register call in onCreate.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private class TravelsNoteAdapter extends RecyclerView.Adapter<TravelsNoteAdapter.NoteHolder> {

        /**
         * One presenter is shared by all rows.
         */
        private final ImagePresenter imagePresenter = new FrescoImagePresenter();

        @NonNull
        @Override
        public NoteHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new NoteHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.travels_note_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull NoteHolder holder, int position) {
            final TravelsNoteBean note = notes.get(position);
            holder.title.setText(note.getTitle());
            holder.date.setText(note.getPhotoDate());
            holder.content.setText(note.getTextContent());
            // Uri.parse fails on null, so a row without a photo address skips the image load.
            if (note.getPhotoUrl() != null) {
                imagePresenter.onPresentImage(holder.image, Uri.parse(note.getPhotoUrl()));
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), TravelsNoteDetailActivity.class);
                    // Possible because TravelsNoteBean is Serializable; the detail screen reads it
                    // back under the same key.
                    intent.putExtra(TravelsNoteDetailActivity.TRAVEL_NOTE_DETAIL, note);
                    startActivity(intent);
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    confirmDelete(note);
                    // Returning true consumes the long press, so the click listener does not also
                    // open the note.
                    return true;
                }
            });
        }

        @Override
        public int getItemCount() {
            return notes.size();
        }

        /**
         * Holds the row's four views, found once when the holder is created.
         */
        class NoteHolder extends RecyclerView.ViewHolder {
            SimpleDraweeView image;
            TextView title, date, content;

            NoteHolder(View itemView) {
                super(itemView);
                image = itemView.findViewById(R.id.travelsNoteImg);
                title = itemView.findViewById(R.id.travelsNoteTitle);
                date = itemView.findViewById(R.id.travelsNoteDate);
                content = itemView.findViewById(R.id.travelsNoteContent);
            }
        }
    }
}
