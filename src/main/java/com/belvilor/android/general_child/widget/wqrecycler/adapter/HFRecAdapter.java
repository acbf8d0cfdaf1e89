/*
 * Wraps a data list with header and footer views, laid out in adapter order as headers, then data,
 * then footers. getItemViewType gives each header and footer position its own non-positive view
 * type. createItemView and createItemHolder decode that type back into a list index and wrap the
 * stored view. Only data positions reach the subclass's createDataView, createDataHolder and
 * bindDataHolder, shifted down by the header count. The notifyData methods apply the same shift
 * for callers working in data positions, and the layout hooks make headers and footers span the
 * full width in grid and staggered layouts.
 */
package com.belvilor.android.general_child.widget.wqrecycler.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;

import com.belvilor.android.general_child.widget.wqrecycler.holder.AbsViewHolder;

import java.util.ArrayList;
import java.util.List;

public abstract class HFRecAdapter<T> extends AnalyticsAdapter<T> {

    /**
     * Header view types are their position times TYPE_HEADER; footer view types are the header
     * count plus footer index plus one, times TYPE_FOOTER. So they are zero or negative and data
     * types must be positive.
     */
    public static final int TYPE_HEADER = -1;
    public static final int TYPE_FOOTER = -2;

    private final String TAG = "HFRecyclerAdapter";

    //用来记录 Header 和 Footer 的列表
    private List<View> headerViews;
    /**
     * Both lists are created in each constructor and hold the exact views shown. A header's list
     * index is also its adapter position.
     */
    private List<View> footerViews;

    public HFRecAdapter(Context context) {
        super(context);
        headerViews = new ArrayList<View>();
        footerViews = new ArrayList<View>();
    }

    public HFRecAdapter(Context context, String pageTag) {
        super(context, pageTag);
        headerViews = new ArrayList<View>();
        footerViews = new ArrayList<View>();
    }


    /**
     * 获取数据在原始集合上的 position
     * <p>
     * 如果该 position 是 Header 或 Footer 的位置则返回该标记位
     *
     * @param position 位置
     * @return 原始数据集合位置
     */
    public int toDataPosition(int position) {
        // Example with two headers, five data items and one footer: position 1 returns
        // TYPE_HEADER, 7 returns TYPE_FOOTER, and 4 returns data index 2.
        if (isHeaderPosition(position)) {
            return TYPE_HEADER;
        } else if (isFooterPosition(position)) {
            return TYPE_FOOTER;
        }
        return position -= getHeaderCount();
    }

    /**
     * 获取条目总数
     *
     * @return 原始集合 + Header 和 Footer 的数量
     */
    @Override
    public int getItemCount() {
        return super.getItemCount() + getHeaderCount() + getFooterCount();
    }

    /**
     * 获取数据集合大小
     * <p>
     * getItemCount() - Header - Footer
     * <p>
     * 也可以通过  super.getItemCount()
     */
    public int getDataCount() {
        return super.getItemCount();
    }

    /**
     * 获取数据集合大小 + Header 的大小
     */
    public int getHeaderAndDataCount() {
        return super.getItemCount() + getHeaderCount();
    }

    /**
     * 获取Header的数量
     */
    public int getHeaderCount() {
        return headerViews == null ? 0 : headerViews.size();
    }

    /**
     * 获取Footer的数量
     */
    public int getFooterCount() {
        return footerViews == null ? 0 : footerViews.size();
    }

    @Override
    public int getItemViewType(int position) {
        final int itemViewType;
        if (isHeaderPosition(position)) {
            // Each header and footer position gets its own view type, so a holder is never reused
            // for another one. The header at 0 has type 0; the footer at 7 has type -6.
            itemViewType = position * TYPE_HEADER;
        } else if (isFooterPosition(position)) {
            // Position minus the data count equals the header count plus the footer index. The
            // resulting magnitude is at least twice the header count plus two, beyond every header
            // type; for example, the first footer gets -6 when there are two headers.
            itemViewType = (position - getDataCount() + 1) * TYPE_FOOTER;
        } else {
            //假设：子类重写了 getDataItemViewType
            itemViewType = getDataItemViewType(toDataPosition(position));
            // Zero and negative types are reserved for headers and footers, and createItemView
            // would decode such a data type as one of them, so it is rejected here.
            if (itemViewType <= 0) {
                throw new RuntimeException("HFRecyclerAdapter ItemViewType must > 0");
            }
        }
        return itemViewType;
    }

    /**
     * 获取实际数据 ItemViewType
     *
     * @param dataPosition 原始数据集合的 Position
     */
    public abstract int getDataItemViewType(int dataPosition);

    @Override
    protected View createItemView(ViewGroup parent, int viewType) {
        // For headers and footers the parent itself is returned as a placeholder; createItemHolder
        // ignores it and wraps the stored view instead.
        View view = parent;

        // A positive data type divides to a negative index and skips this test. A footer type
        // divides to at least twice the header count plus two, which lies outside the header
        // range.
        int headIndex = viewType / TYPE_HEADER;
        if (headIndex >= 0 && isHeaderPosition(headIndex)) {
            return view;
        }
        // A header type divided by -2 is at most half the header count, so subtracting one and the
        // header count leaves it negative. Data types also come out negative here.
        int footerIndex = viewType / TYPE_FOOTER - 1 - getHeaderCount();
        if (footerIndex >= 0 && footerIndex < getFooterCount()) {
            return view;
        }

        view = createDataView(parent, viewType);

        return view;
    }

    @Override
    protected AbsViewHolder createItemHolder(View v, int viewType) {
        AbsViewHolder holder;

        int headerIndex = viewType / TYPE_HEADER;
        if (headerIndex >= 0 && isHeaderPosition(headerIndex)) {
            // The stored header view becomes the holder's itemView. A view can sit in only one
            // holder, which is why each header needs its own view type.
            holder = new AbsViewHolder(headerViews.get(headerIndex));
            return holder;
        }
        int footerIndex = viewType / TYPE_FOOTER - 1 - getHeaderCount();
        if (footerIndex >= 0 && footerIndex < getFooterCount()) {
            // Subtracting one and the header count gives the footer list index, e.g. 3 - 1 - 2 = 0.
            holder = new AbsViewHolder(footerViews.get(footerIndex));
            return holder;
        }

        holder = createDataHolder(v, viewType);

        return holder;
    }

    @Override
    protected void bindItem(AbsViewHolder holder, int position) {
        int dataPosition = toDataPosition(position);
        // Headers and footers give a negative result and are not bound, since their views are
        // fixed.
        if (dataPosition >= 0) {
            // Example: with two headers, adapter position 4 binds getItem(2) with dataPosition 2.
            bindDataHolder(holder, getItem(dataPosition), dataPosition);
        }
    }


    /**
     * 创建数据的 ItemView
     */
    public abstract View createDataView(ViewGroup parent, int viewType);

    /**
     * 创建数据的 ItemHolder
     */
    public abstract AbsViewHolder createDataHolder(View v, int viewType);

    /**
     * 绑定 Holder
     */
    public abstract void bindDataHolder(AbsViewHolder holder, T data, int position);

    public final void notifyAllChanged() {
        super.notifyDataSetChanged();
    }

    public final void notifyDataChanged(int p) {
        notifyDataRangeChanged(p, 1);
    }

    public final void notifyDataRangeChanged(int p, int c) {
        // Data positions are shifted past the headers; with two headers, a data range starting at
        // 3 is reported from adapter position 5.
        super.notifyItemRangeChanged(getHeaderCount() + p, c);
    }

    public final void notifyDataInserted(int p) {
        notifyDataRangeInserted(p, 1);
    }

    public final void notifyDataRangeInserted(int p, int c) {
        super.notifyItemRangeInserted(getHeaderCount() + p, c);
    }

    public final void notifyDataRemoved(int p) {
        notifyDataRangeRemoved(p, 1);
    }

    public final void notifyDataRangeRemoved(int p, int c) {
        super.notifyItemRangeRemoved(getHeaderCount() + p, c);
    }


    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        final RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();

        if (lm instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = ((GridLayoutManager) lm);
            // This is set only when the adapter is attached, so the GridLayoutManager must already
            // be on the RecyclerView. It replaces any lookup the manager had.
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Headers and footers fill a whole row, while each data item takes one span.
                    return (isFooterPosition(position) || isHeaderPosition(position)) ?
                            gridManager.getSpanCount() : 1;
                }
            });
        }
    }

    /**
     * 设置瀑布流 Header 和 Footer 的显示
     */
    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);

        ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
        // Staggered layouts have no span lookup, so full span is set on each holder as it is
        // attached, from its current layout position.
        if (lp != null && lp instanceof StaggeredGridLayoutManager.LayoutParams) {
            ((StaggeredGridLayoutManager.LayoutParams) lp)
                    .setFullSpan(isHeaderPosition(holder.getLayoutPosition())
                            || isFooterPosition(holder.getLayoutPosition()));
        }
    }

    /**
     * ******************
     * Header 和 Footer 处理
     * ******************
     */
    public void addHeader(View view) {
        headerViews.add(view);
        // Headers come first, so the new header's list index is its adapter position.
        notifyItemInserted(headerViews.indexOf(view));
    }

    public void addFooter(View view) {
        footerViews.add(view);
        // Footers follow the headers and the data, so the offset is their combined count.
        notifyItemInserted(getHeaderAndDataCount() + footerViews.indexOf(view));
    }

    public void removeAllHeaders() {
        if (getHeaderCount() != 0) {
            // The count is read before clear; afterwards it would be zero and the removed range
            // would be empty.
            int count = getHeaderCount();
            headerViews.clear();
            notifyItemRangeRemoved(0, count);
        }
    }

    public void removeAllFooters() {
        if (getFooterCount() != 0) {
            int count = getFooterCount();
            footerViews.clear();
            notifyItemRangeRemoved(getHeaderAndDataCount(), count);
        }
    }

    public void removeHeader(View view) {
        if (getHeaderCount() == 0) return;
        if (!headerViews.contains(view)) return;
        int index = headerViews.indexOf(view);
        if (index != -1) {
            headerViews.remove(view);
            notifyItemRemoved(index);
        }
    }

    public void removeFooter(View view) {
        if (getFooterCount() == 0) return;
        if (!footerViews.contains(view)) return;
        int index = footerViews.indexOf(view);
        if (index != -1) {
            footerViews.remove(view);
            // Removing a footer leaves the header and data counts unchanged, so adding them after
            // the removal still gives the footer's former adapter position.
            notifyItemRemoved(index + getHeaderAndDataCount());
        }
    }

    private boolean isHeaderPosition(int position) {
        return getHeaderCount() > 0 && position < getHeaderCount();
    }

    private boolean isFooterPosition(int position) {
        // Once any footer exists, every position from the header count plus the data count onward
        // counts as a footer.
        return getFooterCount() > 0 && position >= getHeaderAndDataCount();
    }

}
