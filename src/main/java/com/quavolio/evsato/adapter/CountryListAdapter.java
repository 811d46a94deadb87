/*
 * Binds a filterable list of CountryListItem to radio rows showing each name and its local number
 * in parentheses. allItems holds every country, while the rows read from filteredItems, which
 * begins as the same list. The filter builds a new list of items whose name, name code or local
 * number contains the typed text, ignoring case, and publishResults swaps that list in. A tap
 * walks allItems, so items hidden by the filter are updated too, then redraws.
 */
package com.quavolio.evsato.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.RadioButton;
import android.widget.TextView;

import com.quavolio.evsato.R;

import java.util.ArrayList;
import java.util.List;

public class CountryListAdapter extends BaseAdapter implements Filterable {

    private Context context;
    private int layoutResId;
    private List<CountryListItem> allItems;
    private List<CountryListItem> filteredItems;
    private Filter filter;

    public CountryListAdapter(Context context, int layoutResId, List<CountryListItem> items) {
        this.context = context;
        this.layoutResId = layoutResId;

        this.allItems = new ArrayList<>();
        this.allItems.addAll(items);
        // Both fields point to the same list object until the first filter result replaces
        // filteredItems.
        this.filteredItems = this.allItems;
    }

    @Override
    public int getCount() {
        return this.filteredItems.size();
    }

    @Override
    public Object getItem(int i) {
        return this.filteredItems.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        final  int pos = i;
        if (view == null) {
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = vi.inflate(layoutResId, viewGroup, false);
        }

        // Positions index the filtered list, so position 0 is the first match and not the first
        // country overall.
        final CountryListItem listItem = this.filteredItems.get(pos);
        if (listItem != null) {
            TextView nameView = (TextView) view.findViewById(R.id.item_view_01);
            nameView.setText(listItem.getName());
            TextView localNumView = (TextView) view.findViewById(R.id.item_view_02);
            // A local number of "123" is shown as "(123)".
            localNumView.setText(String.format("(%s)", listItem.getLocalNum()));

            RadioButton radioButton = view.findViewById(R.id.item_radio_btn);
            // The button takes the item's state before the link is made; the tag gives the click
            // handler the item.
            radioButton.setChecked(listItem.getChecked());
            radioButton.setTag(listItem);
            listItem.setRadioButton(radioButton);

            radioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CountryListItem selected = (CountryListItem) view.getTag();

                    // Selection matches by name, so items with equal names are all checked. Items
                    // outside the current filtered list are unchecked as well.
                    for (CountryListItem item : allItems) {
                        if (item.getName().equals(selected.getName())) {
                            item.setChecked(true);
                        }
                        else {
                            item.setChecked(false);
                        }
                    }
                    // Redraws so rows whose buttons are not linked to any current item still show
                    // the right state.
                    notifyDataSetChanged();
                }
            });
        }
        return view;
    }

    @Override
    public Filter getFilter() {
        // The filter is created on first request and reused after that.
        if(this.filter == null) {
            this.filter = new CountryListFilter();
        }

        return this.filter;
    }

    private class CountryListFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();
            // A null or empty constraint returns allItems itself, which restores the full list.
            if (constraint != null && !(constraint.length() == 0)) {
                List<CountryListItem> tempItems = new ArrayList<>();

                for( CountryListItem it : allItems) {
                    // Compares upper-cased text, so "ja" matches the name "Japan" because "JAPAN"
                    // contains "JA"; a null name, name code or local number throws here.
                    if (it.getName().toUpperCase().contains(constraint.toString().toUpperCase()) ||
                            it.getNameCode().toUpperCase().contains(constraint.toString().toUpperCase()) ||
                            it.getLocalNum().toUpperCase().contains(constraint.toString().toUpperCase())) {

                        tempItems.add(it);
                    }
                }

                // Matches keep their order in allItems.
                filterResults.values = tempItems;
                filterResults.count = tempItems.size();
            }
            else {
                filterResults.values = allItems;
                filterResults.count = allItems.size();
            }

            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Filter calls this on the UI thread after performFiltering runs on a worker thread; a
            // null value leaves the current list in place.
            if(results.values != null)
                filteredItems = (List<CountryListItem>)results.values;
            // Zero matches calls notifyDataSetInvalidated; otherwise the rows are redrawn from the
            // new list.
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }
}
