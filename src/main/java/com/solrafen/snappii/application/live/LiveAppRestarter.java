package com.solrafen.snappii.application.live;

import com.solrafen.snappii.application.AppRestarter;

class LiveAppRestarter implements AppRestarter {
}
