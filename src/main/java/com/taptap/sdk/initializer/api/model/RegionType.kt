/*
 * Lists the SDK's regions, of which CN is the only one.
 */
package com.taptap.sdk.initializer.api.model

enum class RegionType { CN }
