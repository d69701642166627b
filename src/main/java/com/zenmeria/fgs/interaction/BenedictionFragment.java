/*
 * Shows blessings in a vertical list, where each row has a name, a formatted date and an image,
 * and starts loading them every time its view is created. Login details from PreferenceManager,
 * read in onCreate, go to loadData. Its reply refills the shared list and notifies mAdapter.
 * Tapping a row's card opens BenedictionActivity with that blessing's word list as an extra.
 */
package com.zenmeria.fgs.interaction;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenmeria.fgs.R;
import com.zenmeria.fgs.config.PreferenceManager;
import com.zenmeria.fgs.fresco.FrescoImagePresenter;
import com.zenmeria.fgs.server.ServiceFactory;
import com.zenmeria.fgs.server.SessionCallback;
import com.zenmeria.fgs.server.model.Blessing;
import com.zenmeria.fgs.server.model.Result;
import com.zenmeria.fgs.util.Utils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.Serializable;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class BenedictionFragment extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;

    /**
     * Set in onCreate from the application context; onCreateView reads credentials from it, so it
     * must run after onCreate.
     */
    private PreferenceManager pm;

    private RecyclerView mRecyclerView;
    /**
     * The list and the adapter are created with the fragment and share this one list, which is
     * only cleared and refilled, never replaced.
     */
    private List<Blessing> list = new ArrayList<>();
    private BenedictionAdapter mAdapter = new BenedictionAdapter();

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment BenedictionFragment.
     */
    public static BenedictionFragment newInstance(String param1, String param2) {
        BenedictionFragment fragment = new BenedictionFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // getActivity is non-null here because onCreate runs after the fragment is attached.
        pm = PreferenceManager.getInstance(getActivity().getApplicationContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_benediction, container, false);
        mRecyclerView = view.findViewById(R.id.fragment_benediction_rv);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        String userId = pm.getLoginUserId();
        String sessionId = pm.getLoginSession();
        String lang = pm.getLang();

        // The request is queued before the adapter is set; its reply comes later through the
        // callback and notifies mAdapter. Recreating the view sends the request again.
        loadData(userId, sessionId, lang);

        mRecyclerView.setAdapter(mAdapter);
        return view;
    }

    class BenedictionAdapter extends RecyclerView.Adapter<BenedictionAdapter.MyViewHolder> {

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MyViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.benediction_fragment_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, final int position) {
            holder.tv.setText(list.get(position).getName());

            try {
                // The date long is formatted with a year-month-day pattern; on a ParseException
                // the date view keeps whatever text it had before.
                holder.tv2.setText(Utils.longToString(list.get(position).getDate(), "yyyy年MM月dd日"));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            try {
                // As with the date, any exception while loading the image is printed and the row's
                // other text stays.
                if (list != null && list.get(position).getImage() != null) {
                    Uri url = Uri.parse(list.get(position).getImage());

                    FrescoImagePresenter mImagePresenter = new FrescoImagePresenter();
                    mImagePresenter.onPresentImage(holder.iv, url);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Only the card is clickable, not the whole item view.
            holder.clickLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens BenedictionActivity with the row's word list as a Serializable extra.
                    Intent intent = new Intent(getContext(), BenedictionActivity.class);
                    // The cast throws ClassCastException if the returned list type is not
                    // Serializable; a null list passes through and BenedictionActivity then treats
                    // the extra as absent.
                    intent.putExtra("benedictionWordList", (Serializable) list.get(position).getBlesswordInfo());
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        class MyViewHolder extends RecyclerView.ViewHolder {

            TextView tv, tv2;
            SimpleDraweeView iv;
            CardView clickLayout;

            public MyViewHolder(View itemView) {
                super(itemView);
                clickLayout = itemView.findViewById(R.id.benediction_fragment_click_layout);
                iv = itemView.findViewById(R.id.benediction_fragment_list_item_iv);
                tv = itemView.findViewById(R.id.benediction_fragment_list_item_tv);
                tv2 = itemView.findViewById(R.id.benediction_fragment_list_item_iv2);
            }
        }
    }

    private void loadData(String userId, String sessionId, String lang) {

        // Nothing is shown while loading; rows appear only when a successful reply arrives.
        ServiceFactory.getInstance().getBlessingApi().getBlessingWords(userId, sessionId, lang).enqueue(new SessionCallback<Result<List<Blessing>>>(getActivity()) {
            @Override
            public void onSessionResponse(Call<Result<List<Blessing>>> call, Response<Result<List<Blessing>>> response) {
                Result<List<Blessing>> result = response.body();
                if (result == null) return;
                // Only error code 0 with a non-empty result replaces the rows; an error code or an
                // empty list keeps the rows already shown and shows no message.
                if (result.getErrorCode() == 0) {
                    if (result.getResult().size() > 0) {
                        list.clear();
                        list.addAll(result.getResult());
                        mAdapter.notifyDataSetChanged();
                    }

                }
            }

            @Override
            public void onSessionFailure(Call<Result<List<Blessing>>> call, Throwable t) {
                // getString and getActivity need the fragment to still be attached when the
                // failure arrives; a detached fragment shows nothing.
                if (isAdded()) {
                    Utils.Toast(getString(R.string.normal_error), getActivity());
                }
            }
        });
    }
}
