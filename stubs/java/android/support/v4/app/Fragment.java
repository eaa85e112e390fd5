// Stand-in for the Android support library's Fragment (support-v4): the framework Fragment, which
// gives getContext()/getActivity().
package android.support.v4.app;

public class Fragment extends android.app.Fragment {
}
