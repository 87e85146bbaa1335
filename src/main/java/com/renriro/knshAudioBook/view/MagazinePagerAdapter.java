/*
 * Supplies a ViewPager with one page per inner list of books. Each page inflates a layout that
 * holds a three-column grid RecyclerView, whose adapter is a Magazine2Adapter over that page's
 * books tagged with the current comefrom value. Page titles come from a separate list, set through
 * setPageTitle and indexed by the same position as the book lists. Because getItemPosition returns
 * POSITION_NONE, every notifyDataSetChanged makes the pager tear down and rebuild all pages, so a
 * list replaced with setMagazinesList appears once the caller notifies.
 */
package com.renriro.knshAudioBook.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import com.renriro.knshAudioBook.R;
import com.renriro.knshAudioBook.datatypes.IssueFromWhere;
import com.renriro.knshAudioBook.modelv2.AudioBook;

import java.util.List;

public class MagazinePagerAdapter extends PagerAdapter {
    private List<List<AudioBook>> magazinesList;
    private List<String> pageTitles;
    /**
     * Source tag handed to each page's grid adapter at creation; setComefrom affects only pages
     * instantiated afterwards, since existing page adapters were already built with the earlier
     * value.
     */
    private IssueFromWhere comefrom = IssueFromWhere.音樂清單;

    public void setMagazinesList(List<List<AudioBook>> magazinesList) {
        this.magazinesList = magazinesList;
    }

    public void setPageTitle(List<String> pageTitles) {
        this.pageTitles = pageTitles;
    }

    public List<List<AudioBook>> getMagazinesList() {
        return this.magazinesList;
    }

    public List<String> getPageTitles() {
        return this.pageTitles;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Relies on pageTitles holding an entry for every position that getCount reports; the
        // caller keeps the titles and book lists the same length.
        return pageTitles.get(position);
    }

    private Context context;
    public MagazinePagerAdapter(Context ctx, List<List<AudioBook>> magazinesList) {
        context = ctx;
        this.magazinesList = magazinesList;
    }

    @Override
    public int getCount() {
        // A null list yields zero pages, so the adapter can be attached before any data has
        // arrived.
        return (this.magazinesList == null) ? 0 : this.magazinesList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {

        // instantiateItem returns the page view itself as the key object, so identity comparison
        // is enough to match them.
        return view == object;

    }

    @Override
    public int getItemPosition(Object object) {
        // Reporting every page as gone forces the pager to recreate pages after a data change
        // instead of reusing stale grids.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View v = LayoutInflater.from(context).inflate(R.layout.fragment_magazine2, container, false);
        RecyclerView recyclerView = v.findViewById(R.id.magazine2_recycler_view);
        // Each page shows its own list of magazinesList, opening a book with comefrom as its
        // source.
        recyclerView.setLayoutManager(new GridLayoutManager(context, 3));
        recyclerView.setAdapter(new Magazine2Adapter(magazinesList.get(position), comefrom));
        container.addView(v);
        return v;
    }


    @Override
    public void destroyItem(ViewGroup collection, int position, Object view) {

        // The object is the view returned by instantiateItem, which is why the cast holds.
        collection.removeView((View) view);

    }

    public IssueFromWhere getComefrom() {
        return comefrom;
    }

    public void setComefrom(IssueFromWhere comefrom) {
        this.comefrom = comefrom;
    }
}
