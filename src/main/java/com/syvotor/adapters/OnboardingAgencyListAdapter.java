/*
 * Shows a list of agencies split by headers, where each agency row has a checkbox and the rows
 * between headers are drawn as one joined card. getView inflates one of two layouts according to
 * the item type and reuses holders stored in view tags. For data rows it then picks margins and a
 * background piece from the types of the neighbouring items. itemClicked toggles an agency's
 * selection, and getSelectedAgencies collects the tags of the selected agencies.
 */
package com.syvotor.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvotor.R;
import com.syvotor.common.Utility;
import com.syvotor.data.AgencyListItemData;
import com.syvotor.data.AgencyListItemHeader;
import com.syvotor.data.ListItem;
import com.syvotor.data.ListItem.ListItemType;
import com.newrelic.agent.android.NewRelic;

import java.util.ArrayList;
import java.util.List;

public class OnboardingAgencyListAdapter extends ArrayAdapter<ListItem> {
	/**
	 * Holds both header and agency items; the constructor replaces a null list with an empty one,
	 * but setAgency stores whatever it is given.
	 */
	private List<ListItem> agencies;

	private LayoutInflater inflater;

	public OnboardingAgencyListAdapter(Context context, List<ListItem> agencies) {
		super(context, 0);
		this.agencies = agencies;
		if (agencies == null)
			this.agencies = new ArrayList<ListItem>();
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getItemViewType(int position) {
		ListItem item = getItem(position);
		// The type's int value doubles as the view type and must lie in 0..1 to fit
		// getViewTypeCount; a null item maps to 0.
		return item != null ? item.getType().intValue() : 0;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getCount() {
		if (agencies == null)
			return 0;
		return agencies.size();
	}

	@Override
	public ListItem getItem(int location) {
		// Reads from agencies rather than ArrayAdapter's own storage, which stays empty because
		// super gets no list; all data lives in this field.
		return agencies.get(location);
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ListItem item = getItem(position);
		ListItemType type = item != null ? item.getType() : null;

		// Header rows clear click listeners, long-click behaviour and background so the header
		// stays inert and transparent.
		if (type == ListItemType.HEADER) { // header
			final AgencyListItemHeader headerItem = (AgencyListItemHeader) item;
			AgencyHeaderDataHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.layout_header_alert_onboarding, parent, false);
				holder = new AgencyHeaderDataHolder();
				holder.title = convertView.findViewById(R.id.title);

				convertView.setTag(holder);

			} else {
				holder = (AgencyHeaderDataHolder) convertView.getTag();
			}

			holder.title.setText(headerItem.getTitle());
			convertView.setOnClickListener(null);
			convertView.setOnLongClickListener(null);
			convertView.setLongClickable(false);
			convertView.setBackgroundResource(R.color.transparent);

		} else { // regular item
			// Any item that is not a header, including a null one, is treated as an agency row.
			final AgencyListItemData childItem = (AgencyListItemData) item;
			AgencyItemDataHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.layout_item_alert_onboarding, parent, false);
				holder = new AgencyItemDataHolder();
				holder.title = convertView.findViewById(R.id.title);
				holder.checkboxItem = convertView.findViewById(R.id.checkboxItem);
				holder.layoutAgency = convertView.findViewById(R.id.layoutAgency);
				convertView.setTag(holder);
				
			} else {
				holder = (AgencyItemDataHolder) convertView.getTag();
			}

			holder.title.setText(childItem.getTitle());
			holder.checkboxItem.setChecked(childItem.isSelected());
			try {
				// A 5 dp gap converted to pixels, used for every non-zero margin below.
				int actualDimen = Utility.dpiToPixels(5);
				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) holder.layoutAgency.getLayoutParams();

				int marginLeft = actualDimen;
				int marginTop = actualDimen;
				int marginRight = actualDimen;
				int marginBottom = actualDimen;
		        int background = R.drawable.card_bg_white_20;
				
		        
				// Margins and background are picked from the neighbours so consecutive agencies
				// form one card; for example, in [H, A, B, C, H, D], A gets the top piece, B the
				// center, C the bottom, and D (last, after a header) a full card.
				if (position == 0 || position == getCount() - 1) {
					/***** First and last elements of list *****/
					if (position == 0) {
						if (agencies.get(position - 1).getType() == ListItemType.HEADER) {
							/***** Item above is header so full margin *****/
							params.setMargins(marginLeft, marginTop, marginRight, marginBottom);
							holder.layoutAgency.setBackgroundResource(background);
							
						} else {
							/***** No margin and no background *****/
							params.setMargins(0, 0, 0, 0);
							holder.layoutAgency.setBackgroundResource(R.color.transparent);
						}
						
					} else {
						// Last row: after a header it stands alone as a full card; otherwise it
						// closes the card above with no top margin.
						if (agencies.get(position - 1).getType() == ListItemType.HEADER) {
							/***** Item above is header so full margin *****/
							params.setMargins(marginLeft, marginTop, marginRight, marginBottom);
							holder.layoutAgency.setBackgroundResource(background);
						} else {
							/***** Item above is data so bottom piece, top open to join it *****/
							params.setMargins(marginLeft, 0, marginRight, marginBottom);
							holder.layoutAgency.setBackgroundResource(R.drawable.card_white_bottom);
						}
					}
					
				} else {
					/***** Middle elements of list *****/
					if (agencies.get(position - 1).getType() == ListItemType.HEADER) {

						// Header above and below means a one-item group, so it gets all margins
						// and the full rounded card.
						if (agencies.get(position + 1).getType() == ListItemType.HEADER) {
							/***** ITem aboove and below in header so full margin*****/
							params.setMargins(marginLeft, marginTop, marginRight, marginBottom);
							background = R.drawable.card_bg_white_20;
							holder.layoutAgency.setBackgroundResource(background);
							
						} else {
							/***** ITem aboove in header so top margin*****/
							background = R.drawable.card_white_top;
							// The zero bottom margin lets this top piece meet the next agency row
							// directly.
							marginBottom = 0;
							params.setMargins(marginLeft, marginTop, marginRight, marginBottom);
							holder.layoutAgency.setBackgroundResource(background);
						}
						
					} else {
						if (agencies.get(position + 1).getType() == ListItemType.HEADER) {
							/***** ITEm bellow in header so margin bottom*****/
							marginLeft = actualDimen;
							marginTop = 0;
							marginRight = actualDimen;
							marginBottom = actualDimen;
							params.setMargins(marginLeft, marginTop, marginRight, marginBottom);
							background = R.drawable.card_white_bottom;
							holder.layoutAgency.setBackgroundResource(background);
							
						} else {
							/***** ITem aboove and below in data so no vertical margin*****/
							marginLeft = actualDimen;
							marginTop = 0;
							marginRight = actualDimen;
							marginBottom = 0;
							params.setMargins(marginLeft, marginTop, marginRight, marginBottom);
					        background = R.drawable.card_white_center;
							holder.layoutAgency.setBackgroundResource(background);
						}
					}
				}
				// The params object is changed in place, and setting it back makes the view
				// re-read the new margins.
				holder.layoutAgency.setLayoutParams(params);
				
			} catch (Exception e) {
				e.printStackTrace();
				NewRelic.recordHandledException(e);
			}
		}
		return convertView;
	}

	static class AgencyHeaderDataHolder {
		TextView title;
	}

	static class AgencyItemDataHolder {
		TextView title;
		CheckBox checkboxItem;
		LinearLayout layoutAgency;
	}

	/**
	 * Replaces the whole list and redraws it; passing null makes getCount return 0.
	 */
	public void setAgency(List<ListItem> agencies) {
		this.agencies = agencies;
		notifyDataSetChanged();
	}

	public void itemClicked(int position) {
		itemClicked(position, false);
	}

	/**
	 * Flips the selection of an agency row; header rows are ignored. Without refresh the checkbox
	 * keeps its old state until the list next redraws.
	 */
	public void itemClicked(int position, boolean refresh) {
		final ListItem item = getItem(position);
		ListItemType type = item != null ? item.getType() : null;

		if (type == ListItemType.HEADER)
			return;

		((AgencyListItemData) item).setSelected(!((AgencyListItemData) item).isSelected());
		// in case data needs to be refreshed immediately
		if (refresh)
			notifyDataSetChanged();
	}

	 /**
	  * Returns the tags of the selected agency rows in list order, skipping headers; it returns an
	  * empty list when none are selected.
	  */
	 public List<String> getSelectedAgencies(){
		 
		 List<String> agencyList = new ArrayList<>();
		 for(ListItem item : agencies){
			 if(item.getType() == ListItemType.ITEM && item.isSelected()){
				 agencyList.add(((AgencyListItemData) item).getTag());
			 }
		 }
		 return agencyList;
	 }
			
	

}
