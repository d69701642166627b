/*
 * Robolectric tests of the scenic-spot search screen: the first reaches it from the home toolbar's
 * search item and checks the result list and the spot page it opens, and the second checks the
 * query history. Every query goes through the private search helper, which types into the field,
 * clicks the search button and returns the intent the search screen then started. Each test builds
 * the next activity from that intent. Result lists are polled with TestBackend.waitFor until they
 * reach the expected count, and only then read.
 */
package com.zenmeria.fgs.visit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.zenmeria.fgs.R;
import com.zenmeria.fgs.TestBackend;
import com.zenmeria.fgs.Views;
import com.zenmeria.fgs.main.MainActivity;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SearchScenicSpotsTest {

    @Test
    public void theHomeSearchFindsSpotsByTitleAndASpotOpensItsPage() {
        // MainActivity needs a signed-in guest before it is built. The search screen is then
        // reached as a user reaches it, through the toolbar menu item, and is built from the
        // intent MainActivity started.
        TestBackend.signInGuest();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.search_menu_btn, 0);
        Intent open = shadowOf(main).getNextStartedActivity();
        SearchScenicSpots search = Robolectric.buildActivity(SearchScenicSpots.class, open).setup().get();

        // The test expects exactly one match for this query, the spot named 蓮花池. The returned
        // intent is the input for SearchDetailActivity.
        Intent detail = search(search, "夏日");
        SearchDetailActivity results = Robolectric.buildActivity(SearchDetailActivity.class, detail).setup().get();
        final RecyclerView list = results.findViewById(R.id.scenicSpotsList);
        // Waits until the adapter reports exactly one row, because reading row 0 before then would
        // find an empty list.
        TestBackend.waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return list.getAdapter().getItemCount() == 1;
            }
        });
        assertEquals("蓮花池", ((TextView) Views.item(list, 0).findViewById(R.id.scenicSpotsName)).getText().toString());
        Views.item(list, 0).performClick();
        // Clicking the row starts the spot's page with its id in scenic_spot_id. The default of -1
        // comes back when the extra is absent, so a missing extra fails the assert instead of
        // throwing.
        assertEquals(103, shadowOf(results).getNextStartedActivity().getIntExtra("scenic_spot_id", -1));

        // A spot is found by its name too, where its title does not hold it.
        results = Robolectric.buildActivity(SearchDetailActivity.class, search(search, "藏經閣")).setup().get();
        final RecyclerView byName = results.findViewById(R.id.scenicSpotsList);
        TestBackend.waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return byName.getAdapter().getItemCount() == 1;
            }
        });
    }

    @Test
    public void theHistoryKeepsTheLastFiveQueriesNewestFirstUntilCleared() {
        // History outlives an activity instance, so all six searches are made on one instance and
        // the list is read from a new one.
        SearchScenicSpots search = Robolectric.buildActivity(SearchScenicSpots.class).setup().get();
        // The test expects a repeated query to add no new entry. The second 殿 is dropped, which
        // leaves 道, 館, 閣, 池, 殿 newest first: five rows with 道 on top.
        for (String query : new String[]{"殿", "池", "閣", "館", "道", "殿"}) {
            search(search, query);
        }
        search = Robolectric.buildActivity(SearchScenicSpots.class).setup().get();
        RecyclerView history = search.findViewById(R.id.searchList);
        assertEquals(5, history.getAdapter().getItemCount());
        // Tapping a history row puts its query back into the search field.
        Views.item(history, 0).performClick();
        assertEquals("道", ((EditText) search.findViewById(R.id.searchEdt)).getText().toString());

        // The clear bar is hidden at once. A new instance then shows an empty history, so the
        // clearing is stored and not only shown.
        search.findViewById(R.id.clear).performClick();
        assertEquals(View.GONE, search.findViewById(R.id.clearLayout).getVisibility());
        search = Robolectric.buildActivity(SearchScenicSpots.class).setup().get();
        assertEquals(0, ((RecyclerView) search.findViewById(R.id.searchList)).getAdapter().getItemCount());
    }

    /**
     * Submits one query and returns the intent the screen started in response.
     * getNextStartedActivity also removes that intent from the queue, so each call sees only its
     * own.
     */
    private static Intent search(SearchScenicSpots search, String query) {
        ((EditText) search.findViewById(R.id.searchEdt)).setText(query);
        search.findViewById(R.id.searchBtn).performClick();
        return shadowOf(search).getNextStartedActivity();
    }
}
