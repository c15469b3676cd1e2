package app.file.dao

typealias ApkItem = FileItem
