package signature.fragments.batchMode

internal object GlobalBatchModeFragmentBindCameraUseCasesClosure1x1: (Double) ->Unit {

    override fun invoke(p1: Double) {

    }

}
