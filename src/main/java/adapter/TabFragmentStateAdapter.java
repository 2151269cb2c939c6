/*
 * Base for ViewPager2 fragment adapters whose pages have tab titles. attachTo links a TabLayout to
 * the pager through a TabLayoutMediator that asks getTitle for each tab's text.
 */
package adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

public abstract class TabFragmentStateAdapter extends FragmentStateAdapter {

    public TabFragmentStateAdapter(Fragment fragment) {
        super(fragment);
    }

    public TabFragmentStateAdapter(FragmentActivity fragmentActivity) {
        super(fragmentActivity);
    }

    public abstract String getTitle(int position);

    private void applyTabTitle(TabLayout.Tab tab, int position) {
        tab.setText(getTitle(position));
    }

    public void attachTo(TabLayout tabLayout, ViewPager2 viewPager) {
        // The adapter must already be set on the pager, because attach reads the pager's adapter.
        new TabLayoutMediator(tabLayout, viewPager, this::applyTabTitle).attach();
    }

    public String createFragmentTag(int viewPagerId, int index) {
        // Builds the "f" plus item id tag that FragmentStateAdapter gives its fragments, so a page
        // can be found by tag; viewPagerId is not used.
        return "f" + getItemId(index);
    }
}
