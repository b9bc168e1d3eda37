/* Stand-in for the support library's Fragment: the platform fragment does the work. */
package android.support.v4.app;

public class Fragment extends android.app.Fragment {
}
