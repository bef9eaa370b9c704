# Tags the tokens of composite gene mentions with a Flair sequence tagger, one tag letter per token.
# Run as: python -u -c <this script> <model path> <GPU number>
# Writes "Ready for tagging." once the model is loaded. Then each standard input line is a JSON array
# of mentions [{"sid": "0", "text": "tok1 tok2 ..."}, ...] whose tokens are joined by single spaces;
# the answer is one line, a JSON array with one tag string per mention, in the same order. The line
# "exit" ends the script.
import contextlib
import json
import os
import sys

model_path, gpu_num = sys.argv[1], sys.argv[2]
# Set before flair (and torch) is imported: flair then runs on that GPU, or on the CPU without it.
os.environ['CUDA_VISIBLE_DEVICES'] = gpu_num
sys.stdin.reconfigure(encoding='utf-8')
sys.stdout.reconfigure(encoding='utf-8')

# Standard output carries only the answers. Flair's log handler writes to the sys.stdout of the time
# flair is imported, so importing and loading happen with standard output sent to standard error.
with contextlib.redirect_stdout(sys.stderr):
    from flair.data import Sentence
    from flair.models import SequenceTagger
    tagger = SequenceTagger.load(model_path)


def tag_letter(label):
    # A label with a prefix such as "B-A" gives the letter after the prefix.
    return label.split('-')[-1][:1] or 'O'


print('Ready for tagging.', flush=True)
for line in iter(sys.stdin.readline, ''):
    line = line.strip()
    if line == 'exit':
        break
    # The tokens are given: no re-tokenization, so there is one tag per token the caller sent.
    sentences = [Sentence(mention['text'], use_tokenizer=False) for mention in json.loads(line)]
    tagger.predict([sentence for sentence in sentences if len(sentence) > 0])
    taggings = [''.join(tag_letter(token.get_label(tagger.label_type).value) for token in sentence) for sentence in sentences]
    print(json.dumps(taggings), flush=True)
