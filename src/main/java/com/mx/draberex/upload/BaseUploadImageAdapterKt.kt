package com.mx.draberex.upload
