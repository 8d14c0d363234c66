/*
 * A function of one Double that ignores its value.
 */
package signature.fragments.batchMode

internal object BindCameraUseCasesListener: (Double) ->Unit {

    override fun invoke(value: Double) {

    }

}
