/*
 * Feeds the denomination grid: each cell shows one rate's item text and its value as a decimal
 * number, reusing the recycled view the grid passes in when there is one. Positions double as item
 * ids, so an id follows the position and not the rate if the list is reordered.
 */
package id.co.raltatec.android.sdk.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import id.co.raltatec.android.sdk.common.ViewUtil;
import id.co.raltatec.android.sdk.core.model.STopUpDenomination;

import java.util.List;

/**
 * The denomination grid's adapter. It holds the caller's list object itself, so changes made to
 * that list show after notifyDataSetChanged.
 */
public class TopupDenominationAdapter extends BaseAdapter {

	/**
	 * Resolved once, when the class loads; ViewUtil gives 0 for a name it cannot find.
	 */
	private static final int KItemLayoutId = ViewUtil.getLayoutId("item_topup_denomination");
	private static final int KTxtItemId = ViewUtil.getId("txtItem");
	private static final int KTxtValueId = ViewUtil.getId("txtValue");

	private final Context iContext;
	/**
	 * The list must be non-null, since getCount calls size on it directly.
	 */
	private final List<STopUpDenomination> iRates;

	public TopupDenominationAdapter(Context aContext, List<STopUpDenomination> aRates) {
		iContext = aContext;
		iRates = aRates;
	}

	@Override
	public int getCount() {
		return iRates.size();
	}

	@Override
	public STopUpDenomination getItem(int aPosition) {
		return iRates.get(aPosition);
	}

	@Override
	public long getItemId(int aPosition) {
		return aPosition;
	}

	@Override
	public View getView(int aPosition, View aConvertView, ViewGroup aParent) {
		View v = aConvertView;
		// A new row is inflated only when the grid has no view to recycle; attachToRoot is false
		// because the grid adds the row itself, while the parent still supplies the layout
		// parameters.
		if (v == null)
			v = LayoutInflater.from(iContext).inflate(KItemLayoutId, aParent, false);
		// Both text views are looked up on each call; the value goes through String.valueOf
		// because setText with a bare int would be read as a string resource id.
		STopUpDenomination d = getItem(aPosition);
		((TextView) v.findViewById(KTxtItemId)).setText(d.getItem());
		((TextView) v.findViewById(KTxtValueId)).setText(String.valueOf(d.getValue()));
		return v;
	}
}
