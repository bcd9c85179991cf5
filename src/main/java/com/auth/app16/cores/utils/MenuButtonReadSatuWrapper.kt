/*
 * A class with no members or behaviour.
 */
package com.auth.app16.cores.utils

class MenuButtonReadSatuWrapper
