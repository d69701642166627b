/*
 * Drives the My Account tab of the main screen under Robolectric. One test signs a member in,
 * credits points on the server after sign-in, and checks the page before and after the tab is
 * reopened. The other checks that a guest sees a register prompt that starts RegisterActivity.
 * openMyAccount is the shared step: it selects the fifth tab, runs the main looper so the fragment
 * is attached, and returns the view of the MineFragment it finds.
 */
package com.zenmeria.fgs.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.zenmeria.fgs.R;
import com.zenmeria.fgs.TestBackend;
import com.zenmeria.fgs.TestMember;
import com.zenmeria.fgs.login.RegisterActivity;
import com.zenmeria.fgs.main.MainActivity;
import com.zenmeria.fgs.server.ServiceFactory;
import com.zenmeria.fgs.server.model.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest {

    @Test
    public void myAccountShowsTheMemberAndTheServersPointsWhenOpenedAgain() throws Exception {
        TestBackend.get();
        String name = TestMember.newName();
        User member = TestMember.signIn(name);
        // Points the member earns elsewhere after signing in.
        ServiceFactory.getInstance().addUserPointsAPI().addUserPoints(String.valueOf(member.getUserId()),
                member.getSession(), "zh_HK", "99", 1, 1200).execute();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final View mine = openMyAccount(main);
        assertEquals("暱稱" + name, ((TextView) mine.findViewById(R.id.accountName)).getText().toString());
        assertEquals(View.INVISIBLE, mine.findViewById(R.id.loginTip).getVisibility());
        // The first open asserts "0" even though 1,200 points were already added on the server.
        assertEquals("0", ((TextView) mine.findViewById(R.id.mine_fragment_user_count)).getText().toString());

        ((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(0).select();
        openMyAccount(main);
        // Polls the view returned by the first open, so it assumes the same MineFragment view is
        // kept across the tab switch; the count is expected with a thousands separator, as
        // "1,200".
        TestBackend.waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return ((TextView) mine.findViewById(R.id.mine_fragment_user_count)).getText().toString().equals("1,200");
            }
        });
    }

    @Test
    public void guestIsOfferedToRegister() {
        TestBackend.get();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View mine = openMyAccount(main);
        // A guest sees the login tip, and the points count is removed from layout (GONE), not just
        // hidden.
        assertEquals(View.VISIBLE, mine.findViewById(R.id.loginTip).getVisibility());
        assertEquals(View.GONE, mine.findViewById(R.id.mine_fragment_user_count).getVisibility());
        mine.findViewById(R.id.loginTip).performClick();
        // The click must start RegisterActivity directly; the shadow records it as the next
        // started activity.
        assertEquals(RegisterActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    private static View openMyAccount(MainActivity main) {
        ((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(4).select();
        // Tab selection posts the fragment work to the main looper; without idling, getFragments
        // may not yet contain MineFragment.
        ShadowLooper.idleMainLooper();
        for (androidx.fragment.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MineFragment) {
                return f.getView();
            }
        }
        // Reached only when no attached fragment is a MineFragment, which fails the calling test.
        throw new AssertionError("no My Account page");
    }
}
