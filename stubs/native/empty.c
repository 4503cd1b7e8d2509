/* Stand-in: the empty native libraries PlayApplication loads (gnustl_shared, qupai-media-thirdparty,
   alivc-media-jni); the build compiles this file once under each name so System.loadLibrary passes. */
