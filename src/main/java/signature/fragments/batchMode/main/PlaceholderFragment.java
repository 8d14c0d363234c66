/*
 * Shows a short-lived section label for one pager page. newInstance stores a one-based index in
 * the arguments, onCreate reads it back and passes it to a fragment-scoped PageViewModel, and
 * onCreateView observes that model's text. Each emitted text is parsed as a number that picks a
 * string resource. The label is shown in section_label and hidden about two seconds later by a
 * Timer task that posts back to the view's thread. The static Constants.isDestroyed flag is
 * checked before scheduling and again at both later steps, so setting it cancels any pending hide.
 */
package signature.fragments.batchMode.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.scanlibrary.common.Constants;

import java.util.Timer;
import java.util.TimerTask;

import org.renvavel.docscanner.R;

/**
 * A placeholder fragment containing a simple view.
 */
public class PlaceholderFragment extends Fragment {

    /**
     * Assigned in onCreate and read in onCreateView; the fragment lifecycle runs onCreate first,
     * so it is set by the time the observer is registered.
     */
    private PageViewModel pageViewModel;

    /**
     * Bundle key written by newInstance and read back by onCreate.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";

    /**
     * Puts the index in the arguments bundle, which the fragment manager keeps when it recreates
     * the fragment, unlike a constructor parameter; SectionsPagerAdapter passes position + 1,
     * giving values 1 to 6.
     */
    public static PlaceholderFragment newInstance(int index) {
        PlaceholderFragment fragment = new PlaceholderFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_SECTION_NUMBER, index);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ViewModelProvider(this) scopes the model to this fragment, so each page holds its own
        // instance and keeps it across configuration changes.
        pageViewModel = new ViewModelProvider(this).get(PageViewModel.class);
        // Fallback when no arguments were set, for example a fragment built with the bare
        // constructor: the page is treated as index 1.
        int index = 1;
        if (getArguments() != null) {
            index = getArguments().getInt(ARG_SECTION_NUMBER);
        }
        pageViewModel.setIndex(index);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View root = inflater.inflate(R.layout.fragment_placeholder_global_batch_mode, container, false);

        // One non-daemon Timer per created view; every hide task for this view runs on its single
        // background thread, in order of due time.
        final Timer timer;
        timer = new Timer(false);

        try {
            // The outer try covers only the view lookup and the observer registration; the lambda
            // runs later on each emission and is outside its reach.
            final TextView textView = root.findViewById(R.id.section_label);
            // Bound to the view's lifecycle owner, so the observer stops with the view, and a
            // recreated view registers a fresh observer with a fresh Timer.
            pageViewModel.getText().observe(getViewLifecycleOwner(), s -> {

                // Show the section label, then hide it after two seconds unless another label replaced it
                switch (Integer.parseInt(s)) {

                    // Cases 1 to 6 use the same strings, in the same order, as the adapter's tab
                    // titles (texts 1, 3, 2, a book-mode string, 5, 4). A parsed value outside 1
                    // to 7 matches no case and leaves the label as it was.
                    case 1:
                        try {
                            textView.setText(getResources().getText(R.string.tab_text_1));
                            // Re-shows the label if an earlier hide task left it GONE.
                            if (textView.getVisibility() == View.GONE)
                                textView.setVisibility(View.VISIBLE);

                            // Once the shared flag is set, no hide is scheduled, so the label
                            // stays visible.
                            if (!Constants.isDestroyed) {
                                // After the 2000 ms delay the task runs on the timer thread, which
                                // must not touch views, so it only posts a Runnable back to the
                                // view's own thread.
                                timer.schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        // Second check, because the flag may have been set during
                                        // the two-second wait.
                                        if (!Constants.isDestroyed) {
                                            textView.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // Third check, on the view's thread, because the
                                                    // flag can change between posting and running.
                                                    if (!Constants.isDestroyed) {
                                                        // The text comparison decides whether this task
                                                        // still owns the label. If case 2 set tab_text_3 at
                                                        // 1.5 s, this task finds a different string at 2 s
                                                        // and returns, leaving the newer label to its own
                                                        // task. A task from an earlier showing of the same
                                                        // string still hides it at its own two-second mark.
                                                        if (!textView.getText().equals(textView.getResources().getText(R.string.tab_text_1)))
                                                            return;

                                                        textView.setVisibility(View.GONE);
                                                    }
                                                }
                                            });
                                        }
                                    }
                                }, 2000);
                            }
                        } catch (Exception e) {
                            // Any failure while setting the text or scheduling, such as resources
                            // being unavailable after detachment, is printed and drops only this
                            // emission.
                            e.printStackTrace();
                        }
                        // Without this break, control would fall into case 2 and overwrite the
                        // label.
                        break;

                    case 2:
                        try {
                            // Same show-then-hide sequence as case 1; the second page shows
                            // tab_text_3, matching the adapter's second title.
                            textView.setText(getResources().getText(R.string.tab_text_3));
                            if (textView.getVisibility() == View.GONE)
                                textView.setVisibility(View.VISIBLE);

                            if (!Constants.isDestroyed) {
                                timer.schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        if (!Constants.isDestroyed) {
                                            textView.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (!Constants.isDestroyed) {
                                                        // Compares against tab_text_3, the string this case
                                                        // set, not against case 1's string.
                                                        if (!textView.getText().equals(textView.getResources().getText(R.string.tab_text_3)))
                                                            return;

                                                        textView.setVisibility(View.GONE);
                                                    }
                                                }
                                            });
                                        }
                                    }
                                }, 2000);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;

                    case 3:
                        try {
                            // The third page pairs with tab_text_2, in step with TAB_TITLES.
                            textView.setText(getResources().getText(R.string.tab_text_2));
                            if (textView.getVisibility() == View.GONE)
                                textView.setVisibility(View.VISIBLE);

                            if (!Constants.isDestroyed) {
                                timer.schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        if (!Constants.isDestroyed) {
                                            textView.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (!Constants.isDestroyed) {
                                                        if (!textView.getText().equals(textView.getResources().getText(R.string.tab_text_2)))
                                                            return;

                                                        textView.setVisibility(View.GONE);
                                                    }
                                                }
                                            });
                                        }
                                    }
                                }, 2000);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;

                    case 4:
                        try {
                            // Reads book_mode_scan from the scan library's R class, whereas the
                            // adapter titles the fourth tab with the app's book_mode string.
                            textView.setText(getResources().getText(renvavel.scanlibrary.R.string.book_mode_scan));
                            if (textView.getVisibility() == View.GONE)
                                textView.setVisibility(View.VISIBLE);

                            if (!Constants.isDestroyed) {
                                timer.schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        if (!Constants.isDestroyed) {
                                            textView.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (!Constants.isDestroyed) {
                                                        // Must name the same resource as the setText above;
                                                        // otherwise the ownership check always fails and the
                                                        // label is never hidden.
                                                        if (!textView.getText().equals(textView.getResources().getText(renvavel.scanlibrary.R.string.book_mode_scan)))
                                                            return;

                                                        textView.setVisibility(View.GONE);
                                                    }
                                                }
                                            });
                                        }
                                    }
                                }, 2000);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;

                    case 5:
                        try {
                            // The fifth page shows tab_text_5.
                            textView.setText(getResources().getText(R.string.tab_text_5));
                            if (textView.getVisibility() == View.GONE)
                                textView.setVisibility(View.VISIBLE);

                            if (!Constants.isDestroyed) {
                                timer.schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        if (!Constants.isDestroyed) {
                                            textView.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (!Constants.isDestroyed) {
                                                        if (!textView.getText().equals(textView.getResources().getText(R.string.tab_text_5)))
                                                            return;

                                                        textView.setVisibility(View.GONE);
                                                    }
                                                }
                                            });
                                        }
                                    }
                                }, 2000);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;

                    case 6:
                        try {
                            // The sixth page shows tab_text_4, matching the adapter's last title.
                            textView.setText(getResources().getText(R.string.tab_text_4));
                            if (textView.getVisibility() == View.GONE)
                                textView.setVisibility(View.VISIBLE);

                            if (!Constants.isDestroyed) {
                                timer.schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        if (!Constants.isDestroyed) {
                                            textView.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (!Constants.isDestroyed) {
                                                        if (!textView.getText().equals(textView.getResources().getText(R.string.tab_text_4)))
                                                            return;

                                                        textView.setVisibility(View.GONE);
                                                    }
                                                }
                                            });
                                        }
                                    }
                                }, 2000);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;

                    case 7:
                        try {
                            // Case 7 shows tab_text_7, a string with no matching entry among the
                            // adapter's six titles.
                            textView.setText(getResources().getText(R.string.tab_text_7));
                            if (textView.getVisibility() == View.GONE)
                                textView.setVisibility(View.VISIBLE);

                            if (!Constants.isDestroyed) {
                                timer.schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        if (!Constants.isDestroyed) {
                                            textView.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (!Constants.isDestroyed) {
                                                        if (!textView.getText().equals(textView.getResources().getText(R.string.tab_text_7)))
                                                            return;

                                                        textView.setVisibility(View.GONE);
                                                    }
                                                }
                                            });
                                        }
                                    }
                                }, 2000);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                }
            });
        } catch (Exception e) {
            // The exception is printed and swallowed, so the inflated view is still returned, but
            // without a label observer.
            e.printStackTrace();
        }
        return root;
    }
}
