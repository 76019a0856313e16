#!/bin/sh
# sample package script: reports where it runs
echo "Hello from package $1 in $(pwd)"
