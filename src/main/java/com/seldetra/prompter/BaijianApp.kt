/*
 * Application entry class, with all behaviour inherited unchanged from MainApp.
 */
package com.seldetra.prompter

import com.welvovel.main.MainApp

class BaijianApp : MainApp()
