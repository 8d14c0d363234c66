// The mapper DataBindingUtil loads: merges the app's DataBinderMapperImpl (what the data-binding compiler would write).
package androidx.databinding;

public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new org.renvavel.docscanner.DataBinderMapperImpl());
    }
}
