package hk.com.talmedor.hkbpe;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// The README's start, not one of the tests: starts MainActivity in Robolectric as the launcher does, with the
// stand-ins of stubs/ running, waits for its start-up tasks and prints the screen from top to bottom.
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		Screen.servers(true);
		MainActivity main = Screen.launch();
		StringBuilder screen = new StringBuilder();
		print(main.getWindow().getDecorView(), screen);
		System.out.println("\n" + screen);
	}

	// a row of views on one line, each visible view's text or a spinner's selected item
	private static void print(View view, StringBuilder screen) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		String text = null;
		if (view instanceof Spinner) {
			Object item = ((Spinner) view).getSelectedItem();
			text = "[" + (item == null ? " " : item) + " ▾]";
		} else if (view instanceof EditText) {
			TextView edit = (TextView) view;
			text = "[" + (edit.length() > 0 ? edit.getText() : "_____") + "]";
		} else if (view instanceof CompoundButton) {
			CompoundButton button = (CompoundButton) view;
			text = (button.isChecked() ? "(x) " : "( ) ") + button.getText();
		} else if (view instanceof TextView && ((TextView) view).length() > 0) {
			text = ((TextView) view).getText().toString();
		}
		if (text != null) {
			screen.append(screen.length() == 0 || screen.charAt(screen.length() - 1) == '\n' ? "" : "  ").append(text);
		} else if (view instanceof ViewGroup) {
			boolean row = view instanceof LinearLayout && ((LinearLayout) view).getOrientation() == LinearLayout.HORIZONTAL;
			List<View> children = new ArrayList<>();
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				children.add(((ViewGroup) view).getChildAt(i));
			if (!row)
				children.sort(Comparator.comparingInt(View::getTop));
			for (View child : children) {
				print(child, screen);
				if (!row)
					newline(screen);
			}
		}
	}

	private static void newline(StringBuilder screen) {
		if (screen.length() > 0 && screen.charAt(screen.length() - 1) != '\n')
			screen.append('\n');
	}
}
