/*
 * Lays out a StickyListHeadersListView in a Robolectric activity over a five-row adapter grouped
 * by first letter. It checks that only the first row of each section carries a header, that a
 * separate pinned header shows the top section, and that turning stickiness off hides that header.
 * LetterAdapter supplies rows, header views and header ids, and texts flattens a row's text for
 * the assertions.
 */
package com.cms.base.widget.stickylistview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StickyListHeadersListViewTest {

	/** Rows grouped by their first letter, as the contact lists group names. */
	public static class LetterAdapter extends BaseAdapter implements StickyListHeadersAdapter {
		/**
		 * Two names start with a, two with b and one with c, so headers are expected on rows 0, 2
		 * and 4.
		 */
		final String[] names = { "an", "al", "bo", "bu", "ce" };

		@Override
		public int getCount() {
			return names.length;
		}

		@Override
		public Object getItem(int position) {
			return names[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView view = convertView == null ? new TextView(parent.getContext()) : (TextView) convertView;
			view.setText(names[position]);
			view.setHeight(40);
			return view;
		}

		@Override
		public View getHeaderView(int position, View convertView, ViewGroup parent) {
			TextView view = convertView == null ? new TextView(parent.getContext()) : (TextView) convertView;
			view.setText(names[position].substring(0, 1).toUpperCase());
			return view;
		}

		@Override
		public long getHeaderId(int position) {
			// The header id is the char code of the first letter, for example 'a' gives 97;
			// adjacent rows with equal ids form one section, so "an" and "al" share a single
			// header.
			return names[position].charAt(0);
		}
	}

	/**
	 * Returns a TextView's text, or for a ViewGroup its children's texts joined recursively by
	 * single spaces, so a row holding header "A" and item "an" gives "A an". Any other kind of
	 * view fails the ViewGroup cast.
	 */
	private static String texts(View view) {
		if (view instanceof TextView) {
			return ((TextView) view).getText().toString();
		}
		StringBuilder sb = new StringBuilder();
		ViewGroup group = (ViewGroup) view;
		for (int i = 0; i < group.getChildCount(); i++) {
			sb.append(i > 0 ? " " : "").append(texts(group.getChildAt(i)));
		}
		return sb.toString();
	}

	@Test
	public void eachSectionGetsOneHeaderAndTheTopOneIsPinned() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		StickyListHeadersListView list = new StickyListHeadersListView(activity, null);
		list.setAdapter(new LetterAdapter());
		activity.setContentView(list);
		// Runs the work posted to the main looper so the rows have been laid out before they are
		// counted.
		shadowOf(Looper.getMainLooper()).idle();

		// The wrapped list is the inner list whose children are the rows; the outer view's own
		// children include the pinned header.
		ViewGroup rows = list.getWrappedList();
		assertEquals(5, rows.getChildCount());
		assertEquals("A an", texts(rows.getChildAt(0)));
		assertEquals("al", texts(rows.getChildAt(1)));
		assertEquals("B bo", texts(rows.getChildAt(2)));
		assertEquals("bu", texts(rows.getChildAt(3)));
		assertEquals("C ce", texts(rows.getChildAt(4)));
		// the pinned header over the list shows the first section
		assertEquals("A", texts(list.getChildAt(1)));
		assertEquals(View.VISIBLE, list.getChildAt(1).getVisibility());

		// Only the pinned header is checked here; it must be GONE once headers stop being sticky.
		list.setAreHeadersSticky(false);
		assertEquals(View.GONE, list.getChildAt(1).getVisibility());
	}
}
