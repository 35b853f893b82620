// Stand-in for Matisse's GlideEngine (not served): Matisse's own grid drew thumbnails with it; the
// system picker that the stand-in Matisse opens draws its own, so this engine has nothing to do.
package com.zhihu.matisse.engine.impl

class GlideEngine
