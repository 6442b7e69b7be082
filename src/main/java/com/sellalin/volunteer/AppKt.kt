package com.sellalin.volunteer

import android.app.Application

lateinit var INSTANCE: Application
