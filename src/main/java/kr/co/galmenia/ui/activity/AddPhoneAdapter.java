/*
 * Backs a ListView of name and phone entries, drawing each row with a background chosen by its
 * position and a remove button that shows only in remove mode. The adapter keeps the list
 * reference it is given, so addItem and removeItem change that list directly, and the caller then
 * calls update() to redraw. A tap on a remove button reads the row position from the button's tag.
 * It hands that position and its PhoneInfo to the registered OnRemoveClickListener, which decides
 * whether the row goes.
 */
package kr.co.galmenia.ui.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.renratec.galmeniaLite.R;

import java.util.ArrayList;

import kr.co.galmenia.util.PhoneInfo;

public class AddPhoneAdapter extends BaseAdapter implements View.OnClickListener {

	private ArrayList<PhoneInfo> _items;
	private Context _mCtx;
	private boolean _removeMode = false;
	private OnRemoveClickListener _listener;

	/**
	 * Receives the row position and entry when a row's remove button is tapped; the adapter itself
	 * removes nothing on a tap.
	 */
	public interface OnRemoveClickListener {
		public void OnClick(int index, PhoneInfo info);
	}

	public void setOnRemoveClickListener(OnRemoveClickListener l) {
		_listener = l;
	}

	public AddPhoneAdapter(Context ctx, ArrayList<PhoneInfo> items) {
		_items = items;
		_mCtx = ctx;
	}

	@Override
	public int getCount() {
		return _items.size();
	}

	@Override
	public Object getItem(int position) {
		return _items.get(position);
	}

	/**
	 * The id is just the position, so it shifts whenever an earlier row is removed.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Redraws the list so that getView runs again and every visible row picks up the new button
	 * visibility.
	 */
	public void setRemoveMode(boolean remove) {
		_removeMode = remove;
		notifyDataSetChanged();
	}

	public boolean isRemoveMode() {
		return _removeMode;
	}
	
	/**
	 * Does not redraw the list; call update() afterwards, as the activity does.
	 */
	public void removeItem(int index) {
		_items.remove(index);
	}
	
	public void addItem(PhoneInfo info) {
		_items.add(info);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater vi = (LayoutInflater) _mCtx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = vi.inflate(R.layout.phonenumber_row, null);
		}

		// The first row gets the header background, the last gets the footer, and the rest get the
		// middle one; with a single item the header wins. For example, 3 items give header,
		// middle, footer. Each branch sets a background because convertView may be a recycled row.
		if (position == 0)
			convertView.setBackgroundResource(R.drawable.addphone_row_header_bg);
		else if (position == getCount() - 1)
			convertView.setBackgroundResource(R.drawable.addphone_row_footer_bg);
		else
			convertView.setBackgroundResource(R.drawable.addphone_row_bg);

		TextView text = (TextView) convertView.findViewById(R.id.addphone_row_text);
		PhoneInfo info = (PhoneInfo) getItem(position);
		String number = info.name + " : " + info.phone;
		text.setText(number);

		ImageButton btn = (ImageButton) convertView.findViewById(R.id.addphone_row_remove_btn);
		btn.setOnClickListener(this);
		// The tag carries the row position read back in onClick
		btn.setTag(position);
		// Visibility is set both ways because a recycled row still carries its previous state.
		if (_removeMode)
			btn.setVisibility(View.VISIBLE);
		else
			btn.setVisibility(View.GONE);

		return convertView;
	}

	@Override
	public void onClick(View v) {
		int index = (Integer) v.getTag();
		PhoneInfo info = (PhoneInfo) getItem(index);
		_listener.OnClick(index, info);
	}

	public void update() {
		notifyDataSetChanged();
	}
}
