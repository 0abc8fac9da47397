/*
 * Robolectric tests of ExpandableTextView. They cover its text setters, expanding and collapsing
 * on click with listener callbacks, changes without animation, and minimum lines taken from XML or
 * setMinLines. The listener records each callback as a string in calls, so a test can compare the
 * order of callbacks. laidOut places a view in a 300-pixel-wide frame as the activity content and
 * idles the main looper, so the view has a layout before anything is checked.
 */
package com.gallebex.lib.custom.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExpandableTextViewTest {

	/**
	 * Five copies of a 45-character sentence, trimmed to 224 characters, so the text wraps to more
	 * than one line at 300 pixels.
	 */
	private static final String LONG_TEXT = "The quick brown fox jumps over the lazy dog. ".repeat(5).trim();
	/**
	 * Three newlines split the text, so once expanded it has exactly four lines whatever the
	 * width.
	 */
	private static final String LINES = "one\ntwo\nthree\nfour";

	private Activity activity;
	/**
	 * JUnit creates a new instance for each test, so calls starts empty every time.
	 */
	private final List<String> calls = new ArrayList<>();
	private final ExpandableTextView.OnChangeListener listener = new ExpandableTextView.OnChangeListener() {
		@Override
		public void inProgress(ExpandableTextView view) {
			calls.add("inProgress");
		}

		@Override
		public void completed(ExpandableTextView view, Boolean isExpanded) {
			calls.add("completed " + isExpanded);
		}
	};

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private ExpandableTextView laidOut(ExpandableTextView view) {
		FrameLayout frame = new FrameLayout(activity);
		frame.addView(view, new FrameLayout.LayoutParams(300, ViewGroup.LayoutParams.WRAP_CONTENT));
		activity.setContentView(frame);
		// Idling runs the pending layout pass, so getLayout, getHeight and the line count are set.
		shadowOf(Looper.getMainLooper()).idle();
		return view;
	}

	@Test
	public void setTextTrimsStoresTagAndListenerAndSetsState() {
		ExpandableTextView view = new ExpandableTextView(activity);
		// The (Object) cast selects the overload that takes a tag instead of the one that takes a
		// listener.
		view.setText("  hello  ", (Object) "tag");
		assertEquals("hello", view.getText().toString());
		assertEquals("tag", view.getTag());

		// Null and blank text both end up as empty text, and a null tag clears the tag set
		// earlier.
		view.setText((String) null, listener);
		assertEquals("", view.getText().toString());
		view.setText("   ", (Object) null);
		assertEquals("", view.getText().toString());
		assertNull(view.getTag());

		// The boolean picks the state: true shows the text expanded with no ellipsis, false
		// collapses it with an ellipsis at the end.
		view.setText(true, LONG_TEXT, "other", listener);
		assertEquals("other", view.getTag());
		assertNull(view.getEllipsize());
		view.setText(false, LONG_TEXT);
		assertEquals(TextUtils.TruncateAt.END, view.getEllipsize());
	}

	@Test
	public void clickExpandsThenCollapsesAndDropsClicksWhileRunning() {
		ExpandableTextView view = laidOut(new ExpandableTextView(activity));
		view.setText(false, LONG_TEXT, listener);
		shadowOf(Looper.getMainLooper()).idle();

		// The first click starts expanding and reports inProgress at once. A second click made
		// while the animation runs reports inProgress again but starts nothing, so only one
		// "completed true" follows.
		view.onClick();
		assertEquals(List.of("inProgress"), calls);
		view.onClick();
		// Five seconds of looper time lets the running animation finish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(List.of("inProgress", "inProgress", "completed true"), calls);
		assertTrue(view.getLineCount() > 1);

		calls.clear();
		view.onClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(List.of("inProgress", "completed false"), calls);
		// Collapsing returns to one line, which is the minimum when none is set.
		assertEquals(1, view.getMaxLines());
	}

	@Test
	public void expandAndCollapseWithoutAnimation() {
		ExpandableTextView early = new ExpandableTextView(activity);
		// Text expanded before the view is attached: once laid out, the height is the text layout
		// height plus padding, with no animation or callback.
		early.setText(true, LINES);
		laidOut(early);
		assertEquals(early.getLayout().getHeight() + early.getTotalPaddingTop() + early.getTotalPaddingBottom(), early.getHeight());

		ExpandableTextView view = laidOut(new ExpandableTextView(activity));
		view.setText(false, LINES);
		assertEquals(1, view.getMaxLines());
		assertEquals(TextUtils.TruncateAt.END, view.getEllipsize());
		// Collapsing without animation sets the layout params height straight to one line height.
		assertEquals(view.getLineHeight(), view.getLayoutParams().height);

		view.setText(true, LINES);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(view.getEllipsize());
		assertEquals(4, view.getLineCount());
		assertTrue(view.getHeight() >= view.getLayout().getHeight());
		// Neither change passed a listener, so no callbacks were recorded.
		assertTrue(calls.isEmpty());
	}

	@Test
	public void minLinesComesFromXmlOrSetMinLines() {
		// minLines "3" from XML becomes the collapsed maxLines, while "0" or a missing attribute
		// gives 1.
		ExpandableTextView view = new ExpandableTextView(activity,
				Robolectric.buildAttributeSet().addAttribute(android.R.attr.minLines, "3").build());
		view.setText(LONG_TEXT);
		assertEquals(3, view.getMaxLines());

		for (String value : new String[] { "0", null }) {
			org.robolectric.android.AttributeSetBuilder builder = Robolectric.buildAttributeSet();
			if (value != null) {
				builder.addAttribute(android.R.attr.minLines, value);
			}
			assertEquals(1, new ExpandableTextView(activity, builder.build()).getMaxLines());
		}

		// After expand(false), setMinLines(2) still leaves the view at two lines with the end
		// ellipsis.
		view.expand(false);
		view.setMinLines(2);
		assertEquals(2, view.getMaxLines());
		assertSame(TextUtils.TruncateAt.END, view.getEllipsize());
	}
}
