/*
 * Reports validation as the shared Valid object or Invalid with error messages; being sealed, a
 * when over it can be exhaustive.
 */
package com.drasabex.app.data

sealed class ValidationResult {
    object Valid : ValidationResult()
    data class Invalid(val errors: List<String>) : ValidationResult()
}
