#!/bin/sh
# Installs the phone stand-ins on this machine (run as root): su under /system/xbin, the onandroid
# tools and deltaexe1 under /system/bin, and the folders the app and the tools use (/mnt/sdcard: the
# phone's mount point of its card, which the storage dialog offers). The test and
# start JVMs put /system/bin:/system/xbin first on their PATH, as a phone does.
set -e
here=$(cd "$(dirname "$0")" && pwd)
mkdir -p /system/bin /system/xbin /data/local/tmp /cache /mnt/sdcard
cp "$here"/system/bin/* /system/bin/
cp "$here"/system/xbin/su /system/xbin/su
chmod 755 /system/bin/* /system/xbin/su
chmod 1777 /data/local/tmp
