// Stand-in for the support library's FragmentTransaction: wraps an android.app.FragmentTransaction.
package android.support.v4.app;

public class FragmentTransaction {
    private final android.app.FragmentTransaction transaction;

    FragmentTransaction(android.app.FragmentTransaction transaction) {
        this.transaction = transaction;
    }

    /** add */
    public FragmentTransaction b(int containerId, Fragment fragment) {
        transaction.add(containerId, fragment);
        return this;
    }

    /** replace */
    public FragmentTransaction h(int containerId, Fragment fragment) {
        transaction.replace(containerId, fragment);
        return this;
    }

    /** remove */
    public FragmentTransaction g(Fragment fragment) {
        transaction.remove(fragment);
        return this;
    }

    /** commit */
    public int e() {
        return transaction.commit();
    }
}
