#!/bin/sh
# diagnostic package: what the backup tools see on this phone
echo "== partitions"; cat /proc/partitions
echo "== mounts"; cat /proc/mounts
echo "== tools"; ls -l /system/bin
echo "== onandroid"; onandroid --version
