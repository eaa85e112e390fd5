// Stand-in for the Android support library's FragmentManager (support-v4). The SDK only passes it
// around (AppCompatActivity.getSupportFragmentManager()); it calls no member on it.
package android.support.v4.app;

public class FragmentManager {
}
