package com.obrilor.video.mobile.p2p;
