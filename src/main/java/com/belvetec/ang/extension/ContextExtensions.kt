package com.belvetec.ang.extension

import android.content.Context
import android.widget.Toast

// Shows an error text from the resources as a short toast.
fun Context.toastError(resId: Int) {
    // Takes a resource id rather than a string, so the shown text follows the device's current
    // locale.
    Toast.makeText(this, resId, Toast.LENGTH_SHORT).show()
}
