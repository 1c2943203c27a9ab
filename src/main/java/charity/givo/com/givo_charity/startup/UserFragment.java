/*
 * Hosts two pages in a CustomViewPager, LikeFragment at 0 and SubscriptionFragment at 1, switched
 * by tapping the likeTv and subscriptionTv tabs because swiping is turned off. Both child
 * fragments are created once per UserFragment and handed out by MyPagerAdapter, so state they keep
 * in fields survives a recreated view. selected_page_number records the open tab. likeSelected or
 * subscriptionSelected restyles the tab pair to match whenever the page changes or the view is
 * rebuilt. HomeActivity's is_user_loaded flag tells a first build from a later one.
 */
package charity.givo.com.givo_charity.startup;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import charity.givo.com.givo_charity.R;
import charity.givo.com.givo_charity.common.CustomViewPager;
import charity.givo.com.givo_charity.common.Utils;

public class UserFragment extends Fragment implements View.OnClickListener {

    Activity mActivity;

    LikeFragment likeFragment;
    SubscriptionFragment subscriptionFragment;

    public CustomViewPager viewPager;
    /**
     * The open tab, 0 for likes and 1 for subscriptions. As a field, it is kept across view
     * recreation.
     */
    int selected_page_number = 0;

    private TextView likeTv, subscriptionTv;

    HomeActivity homeActivity;
    MyPagerAdapter myPagerAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user, container, false);

        mActivity = getActivity();
        homeActivity = (HomeActivity) getActivity();

        likeTv = (TextView) view.findViewById(R.id.likeTv);
        subscriptionTv = (TextView) view.findViewById(R.id.subscriptionTv);

        viewPager = (CustomViewPager) view.findViewById(R.id.viewPager);

        // Reusing these instances keeps each page's loaded rows; new ones are made only once per
        // UserFragment.
        if (likeFragment == null) {
            likeFragment = new LikeFragment();
        }

        if (subscriptionFragment == null) {
            subscriptionFragment = new SubscriptionFragment();
        }

        myPagerAdapter = new MyPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(myPagerAdapter);
        // With one offscreen page allowed and only two pages, both stay alive while either shows.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setSwipeable(false);
        // A later build restyles the tabs from selected_page_number before moving the pager back
        // to that page.
        if (!homeActivity.is_user_loaded) {
            homeActivity.is_user_loaded = true;
            viewPager.setCurrentItem(selected_page_number);
        } else {

            if (selected_page_number == 0)
                likeSelected();
            else if (selected_page_number == 1)
                subscriptionSelected();

            viewPager.setCurrentItem(selected_page_number);
        }


        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Any position other than 0 is treated as the subscriptions tab.
                if (position == 0) {
                    ((HomeActivity) mActivity).setHeader(getString(R.string.users));

                    selected_page_number = position;

                    likeSelected();

                } else {
                    ((HomeActivity) mActivity).setHeader(getString(R.string.users));

                    selected_page_number = position;

                    subscriptionSelected();

                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


        likeTv.setOnClickListener(this);
        subscriptionTv.setOnClickListener(this);

        return view;
    }

    public class MyPagerAdapter extends FragmentPagerAdapter {

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Fragment getItem(int position) {
            // A position above 1 would return null, but getCount limits positions to 0 and 1.
            Fragment fragment = null;

            if (position == 0) {
                ((HomeActivity) mActivity).setHeader(getString(R.string.users));
                fragment = likeFragment;
            } else if (position == 1) {
                ((HomeActivity) mActivity).setHeader(getString(R.string.users));
                fragment = subscriptionFragment;
            }
            return fragment;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes it possible to reload the PagerAdapter
            return POSITION_NONE;
        }
    }

    @Override
    public void onClick(View v) {
        // Tab taps move the pager and restyle at once. onPageSelected also restyles when the page
        // actually changes.
        switch (v.getId()) {
            case R.id.likeTv:
                viewPager.setCurrentItem(0);
                likeSelected();
                break;
            case R.id.subscriptionTv:
                viewPager.setCurrentItem(1);
                subscriptionSelected();
                break;
        }
    }

    /**
     * The selected tab gets white text on an orange rounded background, and the other gets
     * color_bg text with no background.
     */
    void likeSelected() {
        ((HomeActivity) mActivity).setHeader(getString(R.string.users));
        likeTv.setTextColor(ContextCompat.getColor(mActivity, R.color.white));
        likeTv.setBackgroundResource(R.drawable.rounded_btn_orange_top);

        subscriptionTv.setTextColor(ContextCompat.getColor(mActivity, R.color.color_bg));
        subscriptionTv.setBackgroundResource(0);
    }

    /**
     * Mirrors likeSelected with the subscriptions tab highlighted, using the left-rounded
     * background.
     */
    void subscriptionSelected() {
        ((HomeActivity) mActivity).setHeader(getString(R.string.users));
        subscriptionTv.setTextColor(ContextCompat.getColor(mActivity, R.color.white));
        subscriptionTv.setBackgroundResource(R.drawable.rounded_btn_orange_left);

        likeTv.setTextColor(ContextCompat.getColor(mActivity, R.color.color_bg));
        likeTv.setBackgroundResource(0);
    }

    /**
     * Resets the header and hides the activity's back icon each time this screen resumes.
     */
    @Override
    public void onResume() {
        super.onResume();

        Utils.write("======ON RESUME :  USER FTAGMENTW");
        ((HomeActivity) mActivity).setHeader(getString(R.string.users));

        ((ImageView) getActivity().findViewById(R.id.backIcon)).setVisibility(View.GONE);

    }

    /**
     * A null name with POP_BACK_STACK_INCLUSIVE pops every entry on the activity's back stack,
     * such as profiles opened from the rows. The count is only logged.
     */
    void clearAllFragment() {
        FragmentManager fm = getActivity().getSupportFragmentManager();

        Utils.write("===count" + fm.getBackStackEntryCount());

        getActivity().getSupportFragmentManager().popBackStack(null, getActivity().getSupportFragmentManager().POP_BACK_STACK_INCLUSIVE);
    }
}
