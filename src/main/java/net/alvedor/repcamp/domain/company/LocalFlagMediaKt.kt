/*
 * Exposes one top-level mutable Int to Java through the LocalFlagMediaKt class.
 */
@file:JvmName("LocalFlagMediaKt")

package net.alvedor.repcamp.domain.company

var localFlagMedia: Int = 0
