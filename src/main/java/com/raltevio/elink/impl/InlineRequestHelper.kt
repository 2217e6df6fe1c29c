package com.raltevio.elink.impl
