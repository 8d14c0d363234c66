package signature.fragments.timestamp
