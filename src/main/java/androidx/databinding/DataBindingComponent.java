// The component of instance binding adapters (what the data-binding compiler would write): the app's adapters are all static, so it has none.
package androidx.databinding;

public interface DataBindingComponent {
}
